package com.example.villagerecruits.sky.service;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.convoy.Convoy;
import com.example.villagerecruits.convoy.ConvoyRaids;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.AirConvoy;
import com.mojang.logging.LogUtils;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

/**
 * Server-side service logic for air convoys:
 * <ol>
 *   <li><b>Reserve</b> - count the fuel in a vehicle's boiler slot and its courier's inventory.</li>
 *   <li><b>Divert</b> - when a vessel is running low, pick a service station and bend its course there.</li>
 *   <li><b>Dwell &amp; bill</b> - refuel it and settle the fee, via {@link ServiceVisit}.</li>
 * </ol>
 */
public final class ServiceRouting {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private ServiceRouting() {}

    private static final Logger LOGGER = LogUtils.getLogger();
    /** How often (ticks) a flying vessel re-checks its service station choice. */
    private static final int CHECK_INTERVAL = 40;

    /**
     * Fuel blocks immediately reachable for a vehicle: the fuel in its boiler slot plus whatever its assigned courier is carrying
     * (loose coal counts at {@code SKY_COAL_PER_FUEL_BLOCK} pieces a block).
     */
    public static int reserveBlocks(ServerLevel level, Convoy convoy) {
        if (level == null || convoy == null) return 0;
        Entity ship = AirConvoy.vehicleOf(level, convoy);
        AbstractRecruitEntity pilot = convoy.courierId != null && level.m_8791_(convoy.courierId) instanceof AbstractRecruitEntity p
                ? p : null;
        return reserveBlocks(ship, pilot);
    }

    /** Core of {@link #reserveBlocks(ServerLevel, Convoy)}, taking the entities directly. */
    public static int reserveBlocks(Entity ship, AbstractRecruitEntity pilot) {
        int per = VRConfig.COMMON.SKY_COAL_PER_FUEL_BLOCK.get();
        int blocks = 0;
        int loose = 0;
        if (ship instanceof Container hold) {
            int slot = AirConvoy.boilerIndex(ship);
            if (slot >= 0 && slot < hold.m_6643_()) {
                ItemStack s = hold.m_8020_(slot);
                if (s.m_150930_(Items.f_42200_)) blocks += s.m_41613_();
                else if (s.m_150930_(Items.f_42413_)) loose += s.m_41613_();
            }
        }
        if (pilot != null) {
            Container inv = pilot.getInventory();
            if (inv != null) {
                for (int i = 0; i < inv.m_6643_(); i++) {
                    ItemStack s = inv.m_8020_(i);
                    if (s.m_150930_(Items.f_42200_)) blocks += s.m_41613_();
                    else if (s.m_150930_(Items.f_42413_)) loose += s.m_41613_();
                }
            }
        }
        // Loose pieces from the boiler and the courier are pooled before dividing, and any
        // remainder below a full block is dropped. With per = 9, 3 blocks plus 20 loose pieces
        // give 3 + 2 = 5.
        return blocks + loose / per;
    }

    /**
     * Is {@code convoy}'s vehicle below its divert threshold?
     *
     * @return {@code false} when aviation fuel is disabled or the convoy has no vehicle.
     */
    public static boolean lowOnFuel(ServerLevel level, Convoy convoy) {
        if (!AviationFuel.enabled()) return false;
        if (level == null || convoy == null) return false;
        if (AirConvoy.vehicleOf(level, convoy) == null) return false;
        return reserveBlocks(level, convoy) < divertThreshold(convoy);
    }

    /**
     * The reserve level for this convoy. With a configured stack size, it is a percentage of the stack within
     * [{@code SKY_AIR_CONVOY_RESERVE_PCT_MIN}, {@code SKY_AIR_CONVOY_RESERVE_PCT_MAX}], seeded by the convoy id so it is stable
     * for a convoy but differs between convoys.
     *
     * <p>With no stack configured it falls back to the flat {@code SKY_AIR_CONVOY_FUEL_REFILL_BELOW}.
     */
    public static int reserveThreshold(Convoy convoy) {
        int stack = VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_STACK.get();
        if (stack <= 0) return VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_REFILL_BELOW.get();
        int lo = VRConfig.COMMON.SKY_AIR_CONVOY_RESERVE_PCT_MIN.get();
        // A max below min is lifted to min, so span is always at least 1.
        int hi = Math.max(lo, VRConfig.COMMON.SKY_AIR_CONVOY_RESERVE_PCT_MAX.get());
        int span = hi - lo + 1;
        // Shifting out the low 8 bits keeps this percentage from moving in step with the divert
        // percentage, which uses the raw hash. floorMod keeps the offset in [0, span) even for
        // negative hashes. A null convoy gets lo.
        int pct = lo + (convoy == null ? 0 : Math.floorMod(convoy.id.hashCode() >>> 8, span));
        // For example, a stack of 64 at 10% gives round(6.4) = 6 blocks.
        int blocks = (int) Math.round(stack * (pct / 100.0));
        // Clamped to at least 1 and at most divert - 1. When the divert threshold is 1 or less,
        // the floor of 1 wins.
        return Math.max(1, Math.min(blocks, divertThreshold(convoy) - 1)); // strictly below the divert trigger
    }

    /**
     * The fuel level below which this convoy diverts to a service station. The divert analogue of {@link #reserveThreshold(Convoy)}:
     * a percentage of the stack within [{@code SKY_AIR_CONVOY_DIVERT_PCT_MIN}, {@code SKY_AIR_CONVOY_DIVERT_PCT_MAX}], seeded by the
     * convoy id, and never below the flat {@code SKY_AIR_CONVOY_FUEL_DIVERT_BELOW}.
     */
    public static int divertThreshold(Convoy convoy) {
        int flat = VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_DIVERT_BELOW.get();
        int stack = VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_STACK.get();
        if (stack <= 0) return flat;
        int lo = VRConfig.COMMON.SKY_AIR_CONVOY_DIVERT_PCT_MIN.get();
        int hi = Math.max(lo, VRConfig.COMMON.SKY_AIR_CONVOY_DIVERT_PCT_MAX.get());
        int span = hi - lo + 1;
        int pct = lo + (convoy == null ? 0 : Math.floorMod(convoy.id.hashCode(), span));
        // For example, a stack of 64 at 25% gives 16 blocks, but a flat value of 20 raises it to
        // 20.
        return Math.max(flat, (int) Math.round(stack * (pct / 100.0)));
    }

    /**
     * Decides where this airship is heading this tick - returning the pad to land on, or null to keep flying to the destination.
     *
     * <p>A pad already chosen is kept while it still serves the convoy at no higher price than quoted; otherwise the claim is dropped.
     * A convoy low on fuel then picks the best offer among pads it has not been refused at and that no other convoy holds, claims it,
     * and adds the detour to its servicing time.
     */
    public static BlockPos divertTarget(ServerLevel level, Convoy convoy, Entity ship) {
        if (level == null || convoy == null || !ServiceStations.enabled() || !AviationFuel.enabled()) return null;
        if (convoy.destination == null) return null;       // only convoys that are actually going somewhere
        if (ship == null) { release(convoy); return null; } // no vehicle to service

        // This is checked before the cadence gate, so a parked convoy keeps its pad without
        // spending a re-check.
        if (dwelling(convoy)) return convoy.servicePad;    // already parked

        // Cadence-gate the re-check so a flying convoy does not shop every tick.
        long now = level.m_46467_();
        // Until serviceCheckAt passes, the held pad (or null) is returned unchanged, for at most
        // CHECK_INTERVAL ticks.
        if (now < convoy.serviceCheckAt) return convoy.servicePad; // mid-flight to a servicePad we already chose
        convoy.serviceCheckAt = now + CHECK_INTERVAL;

        // A servicePad we already hold but are not yet parked on: check that it still serves us at the quoted price.
        if (convoy.servicePad != null) {
            // A pad that refused this convoy counts as no longer serving, even if the station
            // would quote again.
            ServiceStations.Offer held = convoy.serviceRefused.contains(convoy.servicePad) ? null
                    : ServiceStations.serviceFor(level, convoy.servicePad, convoy.ownerFactionId, ship, convoy.testPlayerStationsOnly);
            // A quote of -1 means none was recorded, so only a rise over a recorded quote forces a
            // re-shop. A price drop keeps the pad.
            if (held != null && convoy.serviceQuote >= 0 && held.cost > convoy.serviceQuote) {
                // The price went up since we chose this pad. Re-shop.
                LOGGER.debug("[sky] convoy {} re-shopping: {} went from {} to {}",
                        convoy.id, convoy.servicePad.m_123344_(), convoy.serviceQuote, held.cost);
                ServicePadClaims.release(convoy.servicePad, convoy.id);
                convoy.servicePad = null;
                convoy.serviceQuote = -1;
                held = null;
            }
            // The claim is renewed with the current tick on every check while the pad still
            // serves.
            if (held != null) { ServicePadClaims.claim(convoy.servicePad, convoy.id, now); return convoy.servicePad; }
            // The pad no longer serves us. Drop the claim and shop again.
            ServicePadClaims.release(convoy.servicePad, convoy.id);
            convoy.servicePad = null;
            convoy.serviceQuote = -1;
        }

        // This point is reached only with no pad held. A convoy that is not low returns null and
        // holds no claim.
        if (!lowOnFuel(level, convoy)) return null;

        // Skip pads that refused us and pads claimed by other convoys.
        Set<BlockPos> skip = new HashSet<>(convoy.serviceRefused);
        skip.addAll(ServicePadClaims.heldByOthers(convoy.id, now));
        BlockPos from = ship != null ? ship.m_20183_() : convoy.pos;
        ServiceStations.Offer offer = ServiceStations.bestFor(level, from, convoy.ownerFactionId, ship, skip,
                convoy.testPlayerStationsOnly);
        if (offer == null) return null;
        // The claim can fail if another convoy takes the pad first. The convoy then flies on and
        // tries again after CHECK_INTERVAL.
        if (!ServicePadClaims.claim(offer.pad, convoy.id, now)) return null;
        convoy.servicePad = offer.pad;
        convoy.serviceQuote = offer.cost;
        // The detour is added once per successful claim. Re-shopping after a release adds another
        // detour.
        convoy.servicingTicks += detourTicks(convoy, offer.pad);
        LOGGER.debug("[sky] convoy {} diverting to service station {}", convoy.id, offer.pad.m_123344_());
        return convoy.servicePad;
    }

    /** Extra ticks the detour via {@code pad} adds, scaled by the convoy's ticks per block on its direct route. */
    private static long detourTicks(Convoy convoy, BlockPos pad) {
        if (convoy.origin == null || convoy.destination == null || pad == null) return 0L;
        double direct = flat(convoy.origin, convoy.destination);
        // Routes of about a block or less, or no ETA, add nothing and avoid dividing by a
        // near-zero distance.
        if (direct <= 1.0 || convoy.etaTicks <= 0) return 0L;
        double via = flat(convoy.pos == null ? convoy.origin : convoy.pos, pad) + flat(pad, convoy.destination);
        double remaining = flat(convoy.pos == null ? convoy.origin : convoy.pos, convoy.destination);
        double extra = Math.max(0.0, via - remaining);
        // Example: with an ETA of 2000 over a direct distance of 1000, the rate is 2 ticks per
        // block. A 700-block route via the pad against 500 remaining adds 200 × 2 = 400 ticks.
        return Math.round(extra * (convoy.etaTicks / direct));
    }

    /** Horizontal distance between two positions. */
    private static double flat(BlockPos a, BlockPos b) {
        // Height is ignored, so only the horizontal distance counts.
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The air-craft takes on up to {@code blocks} of fuel. Fills the boiler slot first, then coal block stacks and empty slots in the
     * pilot's inventory. Returns the blocks left unplaced.
     */
    public static int deliverToFlight(ServerLevel level, Convoy convoy, int blocks) {
        // Missing level or convoy leaves every block unplaced. A negative count returns 0.
        if (level == null || convoy == null || blocks <= 0) return Math.max(0, blocks);
        int left = blocks;
        Entity ship = AirConvoy.vehicleOf(level, convoy);
        if (ship instanceof Container hold) {
            int slot = AirConvoy.boilerIndex(ship);
            if (slot >= 0 && slot < hold.m_6643_()) {
                ItemStack in = hold.m_8020_(slot);
                // The boiler is filled only if it is empty or already holds the block item, capped
                // at 64. Any other item stays put.
                if (in.m_41619_()) { int add = Math.min(64, left); hold.m_6836_(slot, new ItemStack(Items.f_42200_, add)); left -= add; hold.m_6596_(); }
                else if (in.m_150930_(Items.f_42200_) && in.m_41613_() < 64) { int add = Math.min(64 - in.m_41613_(), left); in.m_41769_(add); left -= add; hold.m_6596_(); }
            }
        }
        if (left > 0 && convoy.courierId != null && level.m_8791_(convoy.courierId) instanceof AbstractRecruitEntity pilot) {
            Container inv = pilot.getInventory();
            if (inv != null) {
                // Existing stacks are topped up before any empty slot is used, so fuel merges
                // before it spreads across new slots.
                for (int i = 0; i < inv.m_6643_() && left > 0; i++) { ItemStack s = inv.m_8020_(i); if (s.m_150930_(Items.f_42200_) && s.m_41613_() < 64) { int add = Math.min(64 - s.m_41613_(), left); s.m_41769_(add); left -= add; } }
                for (int i = 0; i < inv.m_6643_() && left > 0; i++) if (inv.m_8020_(i).m_41619_()) { int add = Math.min(64, left); inv.m_6836_(i, new ItemStack(Items.f_42200_, add)); left -= add; }
            }
        }
        return left;
    }

    /**
     * How many of {@code want} fuel blocks a vehicle gets, drawn from the faction's aviation fuel.
     *
     * <p>If the draw comes up short, the vehicle is topped up to a limp level: the lower of {@code SKY_AIR_CONVOY_FUEL_REFILL_BELOW}
     * and one below the divert threshold, counting what it already has ({@code have}).
     */
    public static int topUp(ServerLevel level, String factionId, int want) {
        return topUp(level, factionId, want, 0, true);
    }

    /** As {@link #topUp(ServerLevel, String, int)}, counting {@code have} blocks already aboard. */
    public static int topUp(ServerLevel level, String factionId, int want, int have) {
        return topUp(level, factionId, want, have, true);
    }

    /**
     * Fill up to {@code want} fuel units for a convoy. {@code allowStores} is passed on to {@link AviationFuel#draw}.
     */
    public static int topUp(ServerLevel level, String factionId, int want, int have, boolean allowStores) {
        // With aviation fuel off, the full amount is granted without any draw.
        if (!AviationFuel.enabled() || want <= 0) return Math.max(0, want);
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        // A faction id that resolves to no faction also gets the full amount without drawing.
        if (f == null) return want;
        int got = AviationFuel.draw(level, f, want, allowStores);
        if (got >= want) return got;
        // Short: limp on up to the refill level, capped under the divert trigger.
        int limp = Math.min(VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_REFILL_BELOW.get(), divertThreshold(null) - 1);
        int minted = Math.max(0, limp - (have + got));
        LOGGER.debug("[sky] {} is short of aviation fuel: wanted {}, drew {}, limping on {}",
                factionId, want, got, have + got + minted);
        return got + minted;
    }

    // ===== Arrive / dwell / depart =====

    /**
     * The airship pulled up to its service pad. Re-check the pad can still service it, then either start the fuel dwell or refuse
     * and re-shop.
     */
    public static void arriveAtStation(ServerLevel level, Convoy convoy) {
        if (level == null || convoy == null || convoy.servicePad == null) return;
        BlockPos pad = convoy.servicePad;
        Entity ship = AirConvoy.vehicleOf(level, convoy);
        if (ServiceStations.serviceFor(level, pad, convoy.ownerFactionId, ship, convoy.testPlayerStationsOnly) == null) {
            refuse(convoy, pad);
            return;
        }
        int dwell = VRConfig.COMMON.SKY_SERVICE_DWELL_TICKS.get();
        // A dwell of 0 or less settles the visit at once, with no parked phase.
        if (dwell <= 0) {             // 0 = instant, no dwell
            finishFuelling(level, convoy);
            return;
        }
        // A non-zero serviceDwellUntil is what dwelling() takes as parked.
        convoy.serviceDwellUntil = level.m_46467_() + dwell;
        convoy.servicingTicks += dwell;
        announceStart(level, convoy, pad, dwell);
        // This runs after the dwell is set, so anything it triggers already sees the convoy as
        // dwelling.
        ConvoyRaids.raidStation(level, convoy);
    }

    /**
     * Settle the bill and top up the ship. Called when the dwell runs out, or immediately when there is no dwell. A refused service
     * marks the pad as refused and sends the convoy back out to re-shop.
     */
    public static void finishFuelling(ServerLevel level, Convoy convoy) {
        if (level == null || convoy == null || convoy.servicePad == null) return;
        BlockPos pad = convoy.servicePad;
        ServiceVisit.Result r = ServiceVisit.serve(level, convoy, pad);
        // Any result other than SERVED refuses this pad for this convoy. release() never clears
        // serviceRefused.
        if (r != ServiceVisit.Result.SERVED) { refuse(convoy, pad); return; }
        release(convoy);
    }

    private static void refuse(Convoy convoy, BlockPos pad) {
        if (pad != null) convoy.serviceRefused.add(pad);
        release(convoy);   // recompute a fresh target next re-check
    }

    private static void announceStart(ServerLevel level, Convoy convoy, BlockPos pad, int dwell) {
        ServiceStation s = ServiceStations.at(pad);
        if (s == null || s.owner == null) return;
        ServerPlayer p = level.m_7654_().m_6846_().m_11259_(s.owner);
        if (p == null) return;
        p.m_213846_(Component.m_237113_("[station] Customer " + convoy.ownerFactionId + " has pulled in at "
                + pad.m_123344_() + ". Fuelling - " + (dwell / 20) + "s on the pump.").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * A hit landed while this convoy was fuelling at a station. If it is dwelling, the dwell clock restarts from this instant.
     *
     * @return {@code true} if it was fuelling here and the clock restarted.
     */
    public static boolean interrupt(ServerLevel level, Convoy convoy) {
        if (level == null || !dwelling(convoy)) return false;
        int dwell = VRConfig.COMMON.SKY_SERVICE_DWELL_TICKS.get();
        if (dwell <= 0) return false;   // 0 = instant, there is no dwell to restart
        convoy.serviceDwellUntil = level.m_46467_() + dwell;
        // Each restart adds a full dwell again. Time already spent at the pump is not subtracted.
        convoy.servicingTicks += dwell;
        LOGGER.debug("[sky] convoy {} was hit while fuelling at {} - the clock restarts", convoy.id, convoy.servicePad);
        return true;
    }

    /** Is this convoy parked on a pad waiting out its fuel dwell? */
    public static boolean dwelling(Convoy convoy) {
        return convoy != null && convoy.servicePad != null && convoy.serviceDwellUntil > 0L;
    }

    /** Drops a convoy's servicePad / dwell state and frees the pad claim so it can re-shop or lift off. */
    public static void release(Convoy convoy) {
        if (convoy == null) return;
        // The claim is keyed by pad, so it is freed before servicePad is cleared.
        ServicePadClaims.release(convoy.servicePad, convoy.id);
        convoy.servicePad = null;
        convoy.serviceQuote = -1;
        convoy.serviceDwellUntil = 0L;
        convoy.robbedAt = null;
        convoy.serviceOverheadSince = 0L;
        // Integer.MIN_VALUE marks that no descent height is set.
        convoy.serviceDescendY = Integer.MIN_VALUE;
    }

}
