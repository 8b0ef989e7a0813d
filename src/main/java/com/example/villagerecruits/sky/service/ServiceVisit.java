package com.example.villagerecruits.sky.service;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.contracts.ContractPay;
import com.example.villagerecruits.convoy.Convoy;
import com.example.villagerecruits.convoy.ConvoyCargo;
import com.example.villagerecruits.convoy.ConvoyEvents;
import com.example.villagerecruits.data.ServiceStationSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.AirConvoy;
import com.mojang.logging.LogUtils;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

/**
 * What actually happens when a landed flight meets a pad.
 *
 * <p>This is the ground half of service; {@link ServiceStations} decides
 * <em>whether</em> to land, this decides <em>what changes hands</em>.</p>
 *
 * <h3>The models</h3>
 * <ul>
 *   <li><b>Free service</b>: fuel is drawn from the host faction's pool and
 *       handed to the flight.</li>
 *   <li><b>EMERALDS</b>: the flight's faction pays emeralds into the pad's
 *       chests, checked <em>before</em> any fuel is taken.</li>
 *   <li><b>GOODS_TAX</b>: a percentage of the flight's aboard cargo is skimmed
 *       into the pad's chests.</li>
 * </ul>
 *
 * <p>Paid before delivered.  A flight that cannot pay is turned away and nothing
 * is sold.</p>
 */
public final class ServiceVisit {
    private ServiceVisit() { }

    private static final Logger LOGGER = LogUtils.getLogger();

    // ── station fuel ───────────────────────────────────────────────────────
    //
    // Fuel is counted in coal blocks; loose coal only counts in whole blocks'
    // worth.

    /** How much coal a station has, in coal-block equivalents: packed blocks
     *  plus whole blocks' worth of loose coal. */
    public static int fuelInBlocks(List<Container> chests) {
        int n = 0;
        if (chests != null) for (Container c : chests) n += fuelInBlocks(c);
        return n;
    }

    public static int fuelInBlocks(Container chest) {
        if (chest == null) return 0;
        int per = VRConfig.COMMON.SKY_COAL_PER_FUEL_BLOCK.get();
        // For example, with per at 9, two coal blocks and 20 loose coal give 2 + 20/9 = 4. The 2
        // leftover coal are ignored.
        int blocks = 0, loose = 0;
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack s = chest.m_8020_(i);
            if (s.m_150930_(Items.f_42200_)) blocks += s.m_41613_();
            else if (s.m_150930_(Items.f_42413_)) loose += s.m_41613_();
        }
        return blocks + loose / per;   // loose coal short of a whole block is not counted
    }

    /**
     * Remove up to {@code blocks} coal-block equivalents: blocks first, then
     * loose coal in whole blocks' worth.  Returns what moved.
     */
    private static int takeFuel(List<Container> chests, int blocks) {
        int got = 0;
        if (chests == null) return 0;
        for (Container c : chests) {
            if (got >= blocks) break;
            // Each chest is asked only for what is still missing, so the total never exceeds
            // blocks.
            got += takeFuel(c, blocks - got);
        }
        return got;
    }

    private static int takeFuel(Container chest, int blocks) {
        if (chest == null || blocks <= 0) return 0;
        int per = VRConfig.COMMON.SKY_COAL_PER_FUEL_BLOCK.get();
        int got = 0;
        // Packed blocks are taken from every slot first. Loose coal only makes up the shortfall,
        // and only in multiples of per: with per at 9, a stack of 20 yields at most 2 blocks and
        // leaves 2 coal.
        for (int i = 0; i < chest.m_6643_() && got < blocks; i++) {
            ItemStack s = chest.m_8020_(i);
            if (s.m_150930_(Items.f_42200_)) {
                int take = Math.min(s.m_41613_(), blocks - got);
                s.m_41774_(take);
                if (s.m_41619_()) chest.m_6836_(i, ItemStack.f_41583_);
                got += take;
            }
        }
        for (int i = 0; i < chest.m_6643_() && got < blocks; i++) {
            ItemStack s = chest.m_8020_(i);
            if (s.m_150930_(Items.f_42413_)) {
                int canMake = s.m_41613_() / per;
                if (canMake > 0) {
                    int take = Math.min(canMake, blocks - got);
                    s.m_41774_(take * per);
                    if (s.m_41619_()) chest.m_6836_(i, ItemStack.f_41583_);
                    got += take;
                }
            }
        }
        // The chest is marked changed only when something was taken.
        if (got > 0) chest.m_6596_();
        return got;
    }

    /** Put a stack into whatever chests have room.  Returns what did NOT fit. */
    private static int put(List<Container> chests, ItemStack stack) {
        if (chests == null || chests.isEmpty()) return stack.m_41613_();
        int left = stack.m_41613_();
        for (Container c : chests) {
            if (left <= 0) break;
            // Each chest gets a copy carrying just the remainder, so the caller's stack count is
            // never altered here.
            ItemStack part = stack.m_41777_();
            part.m_41764_(left);
            left = put(c, part);
        }
        return left;
    }

    private static int put(Container chest, ItemStack stack) {
        if (chest == null || stack.m_41619_()) return stack.m_41613_();
        int left = stack.m_41613_();
        // The per-slot cap is the lower of the chest's limit and the item's own stack limit.
        int max  = Math.min(chest.m_6893_(), stack.m_41741_());

        // Matching stacks are topped up before any empty slot is used.
        for (int i = 0; i < chest.m_6643_() && left > 0; i++) {
            ItemStack s = chest.m_8020_(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) {
                int room = max - s.m_41613_();
                if (room > 0) {
                    int add = Math.min(room, left);
                    s.m_41769_(add);
                    left -= add;
                }
            }
        }
        // Empty slots are filled with copies, so the caller's stack is never placed into the chest
        // itself.
        for (int i = 0; i < chest.m_6643_() && left > 0; i++) {
            if (chest.m_8020_(i).m_41619_()) {
                int add = Math.min(max, left);
                ItemStack copy = stack.m_41777_();
                copy.m_41764_(add);
                chest.m_6836_(i, copy);
                left -= add;
            }
        }
        if (left != stack.m_41613_()) chest.m_6596_();
        return left;
    }

    /** Outcome of a service attempt, so callers can announce the right thing. */
    public enum Result { SERVED, REFUSED, NONE }

    /**
     * Refuel {@code convoy} at {@code pad}: from the host faction's pool when
     * service is free, otherwise from the pad's chests once the charge is paid.
     */
    public static Result serve(ServerLevel level, Convoy convoy, BlockPos pad) {
        // NONE means no attempt could be made: bad input or an unknown buyer. REFUSED means the
        // station turned the flight away.
        if (level == null || convoy == null || pad == null) return Result.NONE;

        VillageFaction buyer = VillageFactionManager.getFaction(convoy.ownerFactionId);
        if (buyer == null) return Result.NONE;

        // Re-check the offer at the moment of service.
        Entity ship = AirConvoy.vehicleOf(level, convoy);
        ServiceStations.Offer offer = ServiceStations.serviceFor(
                level, pad, convoy.ownerFactionId, ship, convoy.testPlayerStationsOnly);
        if (offer == null) return Result.REFUSED;

        // — free service: no chests, no charge, the fuel just changes faction ---
        if (offer.free()) {
            VillageFaction host = ServiceStations.factionOwning(level, pad);
            if (host == null) return Result.REFUSED;

            // Free fuel comes from the host's pool. Whatever the flight cannot take goes into the
            // buyer's pool, not back to the host.
            int moved = AviationFuel.draw(level, host, offer.fuel);
            if (moved <= 0) return Result.REFUSED;
            int spare = ServiceRouting.deliverToFlight(level, convoy, moved);
            if (spare > 0) AviationFuel.give(level, buyer, spare);

            LOGGER.info("[sky] {} refuelled {} coal block(s) at {}'s pad {}",
                    buyer.id, moved, host.id, pad.m_123344_());
            return Result.SERVED;
        }

        // — paid service: coal from the pad's own chests, and only once the
        //   charge has been paid ---------------------------------------------
        ServiceStation st = offer.station;
        List<Container> chests = ServiceStations.chestsOf(level, pad);
        // A pad with no chests has nothing to sell, so paid service is refused.
        if (chests.isEmpty()) return Result.REFUSED;
        // compact first so a stockpile of loose coal still services
        AviationFuel.compact(chests);

        // Payment is taken before any coal moves. A failed charge leaves the pad's coal untouched.
        Charge charge = charge(level, convoy, st, chests);
        if (!charge.paid) {
            announce(level, convoy, "could not pay " + st.priceText()
                    + " at the station at " + pad.m_123344_() + " - no fuel sold");
            tellOwner(level, st, "Customer " + convoy.ownerFactionId
                    + " could not pay " + st.priceText() + " - turned away, nothing sold.");
            return Result.REFUSED;
        }

        // Asks for offer.fuel blocks. The result may be less if the chests hold less.
        int moved = takeFuel(chests, offer.fuel);
        if (moved <= 0) {
            // paid for fuel that was not there: give it back and refuse rather
            // than selling air
            charge.refund(level, convoy, chests);
            return Result.REFUSED;
        }

        int spare = ServiceRouting.deliverToFlight(level, convoy, moved);
        if (spare > 0) AviationFuel.give(level, buyer, spare);

        // Takings are counted only after a successful delivery. worth() is the emeralds paid or,
        // for a goods tax, the units skimmed; free service adds 0.
        st.visits++;
        st.totalPaid += charge.worth();
        st.fuelSold  += moved;
        ServiceStationSaveData.markDirty(level);
        ServiceStations.observeNow(level, pad);

        LOGGER.info("[sky] {} bought {} coal block(s) at {}'s station {} for {}",
                buyer.id, moved, st.ownerName, pad.m_123344_(),
                charge.free ? "free (own faction)" : st.priceText());
        tellOwner(level, st, "Sold " + moved + " coal block(s) to " + buyer.id
                + " for " + charge.describe() + ".  Takings: " + st.totalPaid
                + " emeralds over " + st.visits + (st.visits == 1 ? " sale" : " sales") + ".");
        return Result.SERVED;
    }

    // ── payment ────────────────────────────────────────────────────────────

    /** What was skimmed/deducted, kept so a failed fuel take can be refunded. */
    private static final class Charge {
        /**
         * Defaults to false, so any early return from charge() counts as a refusal.
         */
        boolean paid;
        boolean free;
        int emeralds;
        final List<ConvoyCargo.Line> goods = new ArrayList<>();
        final List<ItemStack> goodsStacks  = new ArrayList<>();

        int worth() { return emeralds > 0 ? emeralds : goods.stream().mapToInt(l -> l.units).sum(); }
        String describe() {
            if (free) return "free (your own faction)";
            if (emeralds > 0) return emeralds + " emerald" + (emeralds == 1 ? "" : "s");
            if (!goods.isEmpty()) return goods.stream().mapToInt(l -> l.units).sum() + " unit(s) of cargo";
            return "nothing";
        }

        /**
         * Undoes the charge. Emeralds are pulled back out of the chests and credited to the
         * faction's economyPoints. Skimmed stacks are removed from the chests and their lines
         * returned to the flight's cargo.
         */
        void refund(ServerLevel level, Convoy flight, List<Container> chests) {
            if (emeralds > 0) {
                takeEmeralds(chests, emeralds);
                VillageFaction f = VillageFactionManager.getFaction(flight.ownerFactionId);
                if (f != null) f.economyPoints += emeralds;
            }
            for (ItemStack s : goodsStacks) takeBack(chests, s);
            flight.cargo.addAll(goods);
        }
    }

    private static Charge charge(ServerLevel level, Convoy flight, ServiceStation st,
                                 List<Container> chests) {
        Charge out = new Charge();
        // Check order matters. A zero price passes, then free service for favoured factions, then
        // the emerald fee; anything else is treated as a goods tax.
        if (st.amount <= 0) { out.paid = true; return out; }

        if (ServiceStations.servesFreeTo(level, st, flight.ownerFactionId)) {
            out.free = true; out.paid = true; return out;
        }

        if (st.fee == ServiceStation.Fee.EMERALDS) {
            // The fee is capped by config. For example, an amount of 20 with a maximum of 16
            // charges 16.
            int want = Math.min(st.amount, VRConfig.COMMON.SKY_SERVICE_MAX_FEE.get());
            if (!ContractPay.take(level, flight.ownerFactionId, want)) return out;
            // the emeralds go into the station's chests; if they do not all
            // fit, the payment is undone
            int left = put(chests, new ItemStack(Items.f_42616_, want));
            if (left > 0) {
                VillageFaction f = VillageFactionManager.getFaction(flight.ownerFactionId);
                // Undoing a partial deposit: the full sum is credited back, and only the emeralds
                // that did go in (want - left) are removed. For example, want 10 with 3 not
                // fitting removes 7.
                if (f != null) f.economyPoints += want;
                takeEmeralds(chests, want - left);
                return out;
            }
            out.emeralds = want;
            out.paid = true;
            return out;
        }

        // GOODS_TAX: skim a percentage of what the flight is carrying
        int pct = Math.min(st.amount, VRConfig.COMMON.SKY_SERVICE_MAX_GOODS_TAX.get());
        int total = 0;
        for (ConvoyCargo.Line l : flight.cargo) total += l.units;
        // Integer percentage rounds down. 50 units at 15% skims 7, while 6 units at 15% skims 0
        // and the flight passes unpaid.
        int want = total * pct / 100;
        if (want <= 0) { out.paid = true; return out; }   // nothing worth skimming

        out.paid = takeGoods(level, flight, chests, want, out);
        return out;
    }

    /**
     * Move up to {@code want} units of the flight's cargo into the pad's chests,
     * line by line, recording what moved in {@code out}.
     */
    private static boolean takeGoods(ServerLevel level, Convoy flight,
                                     List<Container> chests, int want, Charge out) {
        int left = want;
        Iterator<ConvoyCargo.Line> it = flight.cargo.iterator();
        while (it.hasNext() && left > 0) {
            ConvoyCargo.Line l = it.next();
            int take = Math.min(l.units, left);
            if (take <= 0) continue;

            ItemStack one = ConvoyEvents.itemFor(l);
            if (one.m_41619_()) continue;
            ItemStack stack = one.m_41777_();
            stack.m_41764_(take);

            // Only what fits in the chests is deducted from a line, so full chests never destroy
            // cargo.
            int notFitted = put(chests, stack);
            int fitted = take - notFitted;
            if (fitted <= 0) continue;

            l.units -= fitted;
            left    -= fitted;
            // The record holds a new line for exactly the fitted units, matching the stored stack,
            // so a refund restores what moved.
            ConvoyCargo.Line rec = l.isMaterial()
                    ? ConvoyCargo.Line.material(l.family, fitted)
                    : ConvoyCargo.Line.equipment(l.key, fitted);
            out.goods.add(rec);
            ItemStack moved = one.m_41777_(); moved.m_41764_(fitted);
            out.goodsStacks.add(moved);
            // Emptied lines are removed through the iterator, which keeps the loop valid.
            if (l.units <= 0) it.remove();
        }
        // Counts as paid if any cargo moved, even less than want. Nothing fitting means unpaid,
        // with nothing to undo.
        out.paid = !out.goods.isEmpty();
        return out.paid;
    }

    // ── helpers shared with the refund path ────────────────────────────────

    private static void takeEmeralds(List<Container> chests, int n) {
        int left = n;
        if (chests == null) return;
        for (Container c : chests) {
            if (left <= 0) break;
            // The per-chest take reports nothing, so the drop in the chest's emerald count
            // measures what it removed.
            int before = countOf(c, Items.f_42616_);
            takeEmeralds(c, left);
            left -= before - countOf(c, Items.f_42616_);
        }
    }

    private static int countOf(Container chest, Item item) {
        int n = 0;
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack s = chest.m_8020_(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    private static void takeEmeralds(Container chest, int n) {
        int left = n;
        for (int i = 0; i < chest.m_6643_() && left > 0; i++) {
            ItemStack s = chest.m_8020_(i);
            if (s.m_150930_(Items.f_42616_)) {
                int take = Math.min(s.m_41613_(), left);
                s.m_41774_(take);
                if (s.m_41619_()) chest.m_6836_(i, ItemStack.f_41583_);
                left -= take;
            }
        }
        chest.m_6596_();
    }

    private static void takeBack(List<Container> chests, ItemStack want) {
        if (chests == null) return;
        for (Container c : chests) takeBack(c, want);
    }

    private static void takeBack(Container chest, ItemStack want) {
        int left = want.m_41613_();
        for (int i = 0; i < chest.m_6643_() && left > 0; i++) {
            ItemStack s = chest.m_8020_(i);
            if (ItemStack.m_150942_(s, want)) {
                int take = Math.min(s.m_41613_(), left);
                s.m_41774_(take);
                if (s.m_41619_()) chest.m_6836_(i, ItemStack.f_41583_);
                left -= take;
            }
        }
        chest.m_6596_();
    }

    // ── robbery under way ──────────────────────────────────────────────────

    /**
     * {@code robber} is robbing {@code convoy} at {@code pad}; the robbery is
     * recorded at once.
     *
     * @return true if this was a fresh robbery of this convoy, false if it had
     *         already been recorded at this pad.
     */
    public static boolean markRobbed(ServerLevel level, Convoy convoy,
                                     ServerPlayer robber, BlockPos pad) {
        if (level == null || convoy == null || robber == null || pad == null) return false;
        // A second robbery at the same pad is not recorded again. Only the latest pad is kept, so
        // a robbery elsewhere records anew.
        if (pad.equals(convoy.robbedAt)) return false;   // already recorded at this pad
        convoy.robbedAt = pad.m_7949_();

        ServiceTrust.recordRobbery(level, convoy.ownerFactionId, robber, pad);
        return true;
    }

    // ── notifications ──────────────────────────────────────────────────────

    /** Tell the station owner, if they are online. */
    private static void tellOwner(ServerLevel level, ServiceStation st, String what) {
        if (level == null || st == null || st.owner == null) return;
        // Only an online owner is told. Otherwise the message is dropped.
        ServerPlayer p = level.m_7654_().m_6846_().m_11259_(st.owner);
        if (p != null) p.m_213846_(Component.m_237113_("[station] " + what)
                .m_130940_(ChatFormatting.GREEN));
    }

    private static void announce(ServerLevel level, Convoy flight, String what) {
        if (level == null || flight == null) return;
        ServerPlayer p = leaderOf(level, flight.ownerFactionId);
        if (p != null) p.m_213846_(Component.m_237113_("[convoy] Your flight " + what + ".")
                .m_130940_(ChatFormatting.YELLOW));
    }

    private static ServerPlayer leaderOf(ServerLevel level, String factionId) {
        if (factionId == null) return null;
        // Any failure while resolving the leader gives null, and the announcement is skipped.
        try {
            RecruitsFaction rf = FactionEvents.recruitsFactionManager
                    .getFactionByStringID(factionId);
            if (rf == null || rf.getTeamLeaderUUID() == null) return null;
            return level.m_7654_().m_6846_().m_11259_(rf.getTeamLeaderUUID());
        } catch (Throwable t) { return null; }
    }

}
