package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.tanks.TankFactoryCrew;
import com.example.villagerecruits.tanks.TankStock;
import com.example.villagerecruits.util.VRSpawn;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

/**
 * Every map here is keyed by VillageFaction.centerKey, and a key's entries in ASSEMBLING,
 * ASSEMBLING_KIND and COMMISSION describe one single build: startBuild sets them together and
 * tickAssembly clears all three.
 */
public final class SkyHangar {
    private SkyHangar() {}

    // ---- persisted state (read/written by SkySaveData) ----
    /** Fleets: center key -> (craft -> how many are parked). */
    public static final Map<Long, Map<AircraftBridge.Craft, Integer>> PARKED = new HashMap<>();
    /** Builds in progress: center key -> the build finishes at this game time. */
    public static final Map<Long, Long> ASSEMBLING = new HashMap<>();
    /** ...and which craft it is finishing. */
    public static final Map<Long, AircraftBridge.Craft> ASSEMBLING_KIND = new HashMap<>();

    /** The build queue per center key, first in, first out. */
    public static final Map<Long, List<AircraftBridge.Craft>> QUEUE = new HashMap<>();

    public static List<AircraftBridge.Craft> queueOf(BlockPos center) {
        if (center == null) return java.util.List.of();
        List<AircraftBridge.Craft> l = QUEUE.get(VillageFaction.centerKey(center));
        // An unmodifiable copy, so callers can only change the queue through enqueue, pollNext or
        // clearQueue, which mark the save dirty.
        return l == null ? java.util.List.of() : java.util.List.copyOf(l);
    }

    /** Append an order; persists immediately. */
    public static void enqueue(net.minecraft.server.level.ServerLevel level, BlockPos center, AircraftBridge.Craft craft) {
        if (level == null || center == null || craft == null) return;
        // Saved state is loaded before the queue is touched, and marked dirty only after the
        // change.
        com.example.villagerecruits.data.SkySaveData.ensureLoaded(level);
        QUEUE.computeIfAbsent(VillageFaction.centerKey(center), k -> new java.util.ArrayList<>()).add(craft);
        com.example.villagerecruits.data.SkySaveData.markDirty(level);
    }

    /** Pop the next queued craft, else {@code null}. */
    public static AircraftBridge.Craft pollNext(net.minecraft.server.level.ServerLevel level, BlockPos center) {
        if (level == null || center == null) return null;
        com.example.villagerecruits.data.SkySaveData.ensureLoaded(level);
        List<AircraftBridge.Craft> l = QUEUE.get(VillageFaction.centerKey(center));
        if (l == null || l.isEmpty()) return null;
        AircraftBridge.Craft c = l.remove(0);
        // An emptied list is dropped, so QUEUE never keeps empty entries; readers treat a missing
        // key as an empty queue.
        if (l.isEmpty()) QUEUE.remove(VillageFaction.centerKey(center));
        com.example.villagerecruits.data.SkySaveData.markDirty(level);
        return c;
    }

    /** Drop the whole queue; returns how many orders were dropped. */
    public static int clearQueue(net.minecraft.server.level.ServerLevel level, BlockPos center) {
        if (level == null || center == null) return 0;
        com.example.villagerecruits.data.SkySaveData.ensureLoaded(level);
        List<AircraftBridge.Craft> l = QUEUE.remove(VillageFaction.centerKey(center));
        // A missing or empty queue leaves nothing to save, so nothing is marked dirty.
        if (l == null || l.isEmpty()) return 0;
        com.example.villagerecruits.data.SkySaveData.markDirty(level);
        return l.size();
    }
    /**
     * Builds ordered for a player: center key -> that player. When the craft finishes it is
     * delivered to them rather than parked in the fleet's pool. Cleared once the build completes.
     */
    public static final Map<Long, UUID> COMMISSION = new HashMap<>();

    private static final Logger LOG = LogUtils.getLogger();

    /** Clears all in-memory hangar state. */
    public static void reset() {
        COMMISSION.clear();
        PARKED.clear();
        ASSEMBLING.clear();
        ASSEMBLING_KIND.clear();
        QUEUE.clear();
    }

    /** How many of {@code craft} are parked at this village (0 if none). */
    public static int at(BlockPos center, AircraftBridge.Craft craft) {
        if (center == null || craft == null) return 0;
        Map<AircraftBridge.Craft, Integer> m = PARKED.get(VillageFaction.centerKey(center));
        return m == null ? 0 : m.getOrDefault(craft, 0);
    }

    /** How many aircraft this village has parked, all craft together. */
    public static int totalAt(BlockPos center) {
        if (center == null) return 0;
        Map<AircraftBridge.Craft, Integer> m = PARKED.get(VillageFaction.centerKey(center));
        if (m == null) return 0;
        int n = 0;
        // Counts are always positive: add rejects n <= 0 and take removes an entry instead of
        // storing 0.
        for (int v : m.values()) n += v;
        return n;
    }

    /** Free spots left in the hangar - the shed capacity minus the parked aircraft. */
    public static int roomAt(BlockPos center) {
        // Only parked craft count. A build still assembling, or a craft taken out to launch, takes
        // no spot. Clamped at 0 when the configured max is lowered below the parked total, e.g.
        // max 6 with 8 parked gives 0, not -2.
        return Math.max(0, VRConfig.COMMON.SKY_AIRCRAFT_MAX.get() - totalAt(center));
    }

    /**
     * Free spots left in the hangar FOR {@code craft}: the shed capacity, further capped by the
     * role's own class limit ({@code SKY_MILITARY_AIRCRAFT_MAX} / {@code SKY_CIVILIAN_AIRCRAFT_MAX}),
     * so a village that already holds its warplanes cannot park or build another even with shed
     * space left over. 0 when the craft is unknown or either cap is full.
     */
    public static int roomFor(BlockPos center, AircraftBridge.Craft craft) {
        if (craft == null) return 0;
        int shed = roomAt(center);
        if (shed <= 0) return 0;
        // Every role that is not MILITARY (scout, transport, cargo) counts toward the civilian
        // cap.
        boolean military = craft.role == AircraftBridge.Craft.Role.MILITARY;
        int cap = military ? VRConfig.COMMON.SKY_MILITARY_AIRCRAFT_MAX.get()
                : VRConfig.COMMON.SKY_CIVILIAN_AIRCRAFT_MAX.get();
        int have = 0;
        for (AircraftBridge.Craft c : AircraftBridge.Craft.values())
            if ((c.role == AircraftBridge.Craft.Role.MILITARY) == military)
                have += at(center, c);
        // E.g. 3 shed spots left, military cap 2, 1 military parked: min(3, 1) = 1.
        return Math.max(0, Math.min(shed, cap - have));
    }

    /**
     * Free spots left in this sky village's TANK hangar: the per-island tank cap minus the
     * tanks parked here, or "unbounded" for a village that is NOT a sky village.
     */
    public static int tankRoomAt(BlockPos center) {
        // MAX_VALUE stands for no limit. Callers must compare it, not add to it, since adding
        // wraps it negative.
        if (!SkyVillages.isSkyCenter(center)) return Integer.MAX_VALUE;
        return Math.max(0, VRConfig.COMMON.SKY_TANK_MAX.get() - TankStock.at(center));
    }

    public static boolean isAssembling(BlockPos center) {
        return center != null && ASSEMBLING.containsKey(VillageFaction.centerKey(center));
    }

    /** Park {@code n} more of {@code craft} at this village (a build finishing, or a return). */
    public static void add(net.minecraft.server.level.ServerLevel level, BlockPos center,
                           AircraftBridge.Craft craft, int n) {
        // Rejecting n <= 0 keeps every parked count positive.
        if (center == null || craft == null || n <= 0) return;
        long key = VillageFaction.centerKey(center);
        PARKED.computeIfAbsent(key, k -> new EnumMap<>(AircraftBridge.Craft.class))
                .merge(craft, n, Integer::sum);
        com.example.villagerecruits.data.SkySaveData.markDirty(level);
    }

    /** Take one {@code craft} out of the hangar to launch it. */
    public static boolean take(net.minecraft.server.level.ServerLevel level, BlockPos center,
                               AircraftBridge.Craft craft) {
        if (center == null || craft == null) return false;
        long key = VillageFaction.centerKey(center);
        Map<AircraftBridge.Craft, Integer> m = PARKED.get(key);
        if (m == null) return false;
        int have = m.getOrDefault(craft, 0);
        if (have <= 0) return false;
        // Removing the entry at 1, and the village map once empty, keeps PARKED free of zero
        // counts; at() reads a missing entry as 0.
        if (have == 1) m.remove(craft); else m.put(craft, have - 1);
        if (m.isEmpty()) PARKED.remove(key);
        com.example.villagerecruits.data.SkySaveData.markDirty(level);
        return true;
    }

    /** A mission ends - the craft lands with its village and is usable again. */
    public static void returnHome(net.minecraft.server.level.ServerLevel level, BlockPos center,
                                  AircraftBridge.Craft craft) {
        add(level, center, craft, 1);
    }

    /**
     * COMMISSION an aircraft: spend iron (and gold for the heavier craft), then BUILD it - the craft
     * exists only once the build completes.
     * Returns true if the build was accepted; false if it cannot be started (airships unusable,
     * not allowed to fly / at cap / already building / short on iron or gold).
     */
    public static boolean startBuild(net.minecraft.server.level.ServerLevel level, VillageFaction faction,
                                     BlockPos center, AircraftBridge.Craft craft) {
        return startBuild(level, faction, center, craft, null);
    }

    /**
     * Like {@link #startBuild(ServerLevel, VillageFaction, BlockPos, AircraftBridge.Craft)} but
     * links the order to the player who commissioned it, so the finished craft is delivered to
     * that player rather than joining the fleet's plain pool.
     */
    public static boolean startBuild(net.minecraft.server.level.ServerLevel level, VillageFaction faction,
                                     BlockPos center, AircraftBridge.Craft craft, UUID forPlayer) {
        if (level == null || faction == null || center == null || craft == null) return false;
        // Every check, affordability included, runs before anything is spent, so a refused build
        // never takes materials.
        if (!AircraftBridge.usable()) return false;
        if (!SkyVillages.mayFly(faction, center)) return false;
        if (roomFor(center, craft) <= 0) return false;
        if (isAssembling(center)) return false; // one build at a time
        int iron = ironCost(craft);
        int gold = goldCost(craft);
        if (!VillageEquipmentStock.canAfford(faction, "iron_ingot", iron)) return false;
        // Gold is checked only when some is due; scouts cost none.
        if (gold > 0 && !VillageEquipmentStock.canAfford(faction, "gold_ingot", gold)) return false;
        // Pay up front.
        VillageEquipmentStock.spend(level, faction, "iron_ingot", iron);
        if (gold > 0) VillageEquipmentStock.spend(level, faction, "gold_ingot", gold);
        long key = VillageFaction.centerKey(center);
        // The deadline is fixed at start, e.g. base 1200 ticks at efficiency 1.5 finishes 800
        // ticks from now.
        ASSEMBLING.put(key, level.m_46467_() + buildTicks(center, level.m_46467_()));
        ASSEMBLING_KIND.put(key, craft);
        if (forPlayer != null) COMMISSION.put(key, forPlayer);
        else COMMISSION.remove(key); // no player: the finished craft joins the plain fleet
        com.example.villagerecruits.data.SkySaveData.markDirty(level);
        return true;
    }

    /**
     * The build time for a commission: {@code SKY_AIRCRAFT_BUILD_TICKS} divided by the
     * tank-factory crew efficiency at this center (1.0 when unknown or not positive, floored
     * at 0.05), never under 20 ticks. Shared by {@link #startBuild} and {@link #tickAssembly}.
     */
    public static long buildTicks(BlockPos center, long now) {
        long base = VRConfig.COMMON.SKY_AIRCRAFT_BUILD_TICKS.get();
        double eff;
        // A failing efficiency lookup falls back to 1.0 so it never blocks builds or ticking.
        try {
            eff = TankFactoryCrew.efficiencyAt(center, now);
        } catch (Throwable ignored) {
            eff = 1.0;
        }
        // The negated test also catches NaN, not just zero and negative values.
        if (!(eff > 0)) eff = 1.0;
        // E.g. base 1200: efficiency 0.01 is floored to 0.05 and gives 24000 ticks; efficiency 100
        // gives 12, raised to 20. A base of 0 still takes 20 ticks.
        return Math.max(20, Math.round(base / Math.max(0.05, eff)));
    }

    /** Progress for one center's build: complete it when its time is up. */
    public static void tickAssembly(net.minecraft.server.level.ServerLevel level, BlockPos center) {
        if (center == null) return;
        long key = VillageFaction.centerKey(center);
        Long done = ASSEMBLING.get(key);
        if (done == null) return;
        long now = level.m_46467_();
        // A deadline further out than a full build from now is pulled in to now + the current build time.
        long build = buildTicks(center, now);
        // A deadline is only ever shortened here, never lengthened. E.g. now 1000, deadline 5000,
        // build 800 becomes 1800. If efficiency drops later, the build keeps its earlier deadline.
        if (done > now + build) {
            ASSEMBLING.put(key, now + build);
            com.example.villagerecruits.data.SkySaveData.markDirty(level);
            return;
        }
        if (now < done) return;
        // All three entries are cleared before delivery, so a failed delivery cannot fire the same
        // build again.
        AircraftBridge.Craft craft = ASSEMBLING_KIND.remove(key);
        ASSEMBLING.remove(key);
        UUID owner = COMMISSION.remove(key);
        // A deadline with no recorded craft simply ends with nothing built.
        if (craft != null)
            // A commission is DELIVERED - spawned at a landing pad (or the village) for the
            // player, rather than parked. An automatic order parks into the fleet's pool.
            if (owner == null || !deliverCommission(level, center, craft, owner))
                add(level, center, craft, 1); // delivery failed - park the craft instead
        com.example.villagerecruits.data.SkySaveData.markDirty(level);
    }

    /** Iron cost to commission one craft: the base cost scaled by role. */
    public static int ironCost(AircraftBridge.Craft craft) {
        int base = VRConfig.COMMON.SKY_AIRCRAFT_IRON_COST.get();
        return switch (craft.role) {
            case SCOUT -> Math.max(1, base / 3);
            case TRANSPORT -> base;
            case CARGO -> base * 3 / 2;
            case MILITARY -> base * 2;
        };
    }

    /** Gold a craft costs beyond iron: none for scouts, double for military craft. */
    public static int goldCost(AircraftBridge.Craft craft) {
        int base = VRConfig.COMMON.SKY_AIRCRAFT_GOLD_COST.get();
        return switch (craft.role) {
            case SCOUT -> 0;
            case TRANSPORT, CARGO -> base;
            case MILITARY -> base * 2;
        };
    }

    /**
     * What a village would commission next, null if nothing. The order is: one cargo airship,
     * one airship, then - with armed aircraft enabled and allowed - bombers and interceptors up to
     * their configured maximums and up to two warships; then a second cargo airship, and finally
     * biplanes (armed only).
     */
    public static AircraftBridge.Craft wantsNext(VillageFaction faction, BlockPos center) {
        // Checks run in priority order and the first match wins. Nothing here looks at the queue
        // or a running build.
        if (roomAt(center) <= 0) return null;
        // ONE cargo freighter first.
        if (roomFor(center, AircraftBridge.Craft.CARGO_AIRSHIP) > 0 && at(center, AircraftBridge.Craft.CARGO_AIRSHIP) < 1)
            return AircraftBridge.Craft.CARGO_AIRSHIP;
        if (roomFor(center, AircraftBridge.Craft.AIRSHIP) > 0 && at(center, AircraftBridge.Craft.AIRSHIP) < 1)
            return AircraftBridge.Craft.AIRSHIP;
        // Armed craft only when configured and this village may fly armed.
        boolean armedOk = VRConfig.COMMON.SKY_ARMED_AIRCRAFT.get() && SkyVillages.mayFlyArmed(faction, center);
        // Bombers up to the configured max, when a bomber loadout is available.
        if (armedOk && roomFor(center, AircraftBridge.Craft.BOMBER) > 0
                && BomberLoadout.available()
                && at(center, AircraftBridge.Craft.BOMBER) < VRConfig.COMMON.SKY_BOMBER_MAX.get())
            return AircraftBridge.Craft.BOMBER;
        // Interceptors up to the configured max, when an interceptor loadout is available.
        if (armedOk && roomFor(center, AircraftBridge.Craft.INTERCEPTOR) > 0
                && BomberLoadout.interceptorAvailable()
                && at(center, AircraftBridge.Craft.INTERCEPTOR) < VRConfig.COMMON.SKY_INTERCEPTOR_MAX.get())
            return AircraftBridge.Craft.INTERCEPTOR;
        if (armedOk && VRConfig.COMMON.SKY_WARSHIP_ENABLED.get()
                && roomFor(center, AircraftBridge.Craft.WARSHIP) > 0
                && at(center, AircraftBridge.Craft.WARSHIP) < 2)
            return AircraftBridge.Craft.WARSHIP;
        // A second cargo freighter.
        if (roomFor(center, AircraftBridge.Craft.CARGO_AIRSHIP) > 0 && at(center, AircraftBridge.Craft.CARGO_AIRSHIP) < 2)
            return AircraftBridge.Craft.CARGO_AIRSHIP;
        // Biplanes have no count limit of their own; they keep coming until roomFor reaches 0.
        return armedOk && roomFor(center, AircraftBridge.Craft.BIPLANE) > 0
                ? AircraftBridge.Craft.BIPLANE : null;
    }

    /**
     * Spawn a FINISHED commissioned craft at a usable landing pad (else the village arrival spot,
     * else the centre), mark it for the commissioning player and tell them where it waits.
     * Returns whether a craft was actually delivered.
     */
    private static boolean deliverCommission(net.minecraft.server.level.ServerLevel level, BlockPos center,
                                             AircraftBridge.Craft craft, UUID owner) {
        try {
            BlockPos spot = null;
            // Spot preference: the first usable pad, then the village arrival spot, then the
            // centre itself.
            List<BlockPos> pads = LandingPads.usablePadsOf(level, center);
            if (!pads.isEmpty()) spot = pads.get(0);
            if (spot == null) spot = VRSpawn.villageArrivalSpot(level, center);
            if (spot == null) spot = center;
            net.minecraft.world.entity.Entity ship = AircraftBridge.spawn(level, craft,
                    new net.minecraft.world.phys.Vec3(spot.m_123341_() + 0.5, spot.m_123342_() + 1.0, spot.m_123343_() + 0.5),
                    null);
            if (ship == null) return false; // the spawn failed
            CommissionGlow.mark(level, ship, owner);
            // The player may be offline. The craft is still delivered and marked; only the message
            // is skipped.
            net.minecraft.server.level.ServerPlayer p = level.m_7654_().m_6846_().m_11259_(owner);
            if (p != null)
                p.m_213846_(net.minecraft.network.chat.Component.m_237113_("§b[hangar] §fyour "
                        + craft.path.replace('_', ' ') + " §7is finished and waiting at " + spot.m_123344_()));
            LOG.info("[sky] delivered a commissioned {} to {} at {}", craft.path, owner, spot.m_123344_());
            return true;
        } catch (Throwable t) {
            LOG.warn("[sky] could not deliver a commissioned {} ({})", craft.path, t.toString());
            return false;
        }
    }
}
