package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.TankSaveData;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;

/**
 * The tanks a village has built and is holding. The count is bounded per
 * village, and a tank can be returned to its village when its fight is over.
 */
public final class TankStock {
    private TankStock() {}

    /** Tanks held in each village, keyed by centre. Public for persistence. */
    public static final Map<Long, Integer> PARKED = new HashMap<>();

    /** Wipe all parked tanks. */
    public static void reset() {
        PARKED.clear();
    }

    public static int at(BlockPos center) {
        if (center == null) return 0;
        return PARKED.getOrDefault(VillageFaction.centerKey(center), 0);
    }

    /**
     * Draw one tank from a village's stock. Returns false when it has none.
     */
    public static boolean take(ServerLevel level, BlockPos center) {
        if (center == null) return false;
        long key = VillageFaction.centerKey(center);
        int have = PARKED.getOrDefault(key, 0);
        if (have <= 0) return false;
        // Dropping the key on the last tank keeps zero counts out of the map, so at() still reads
        // 0 through getOrDefault.
        if (have == 1) {
            PARKED.remove(key);
        } else {
            PARKED.put(key, have - 1);
        }
        TankSaveData.markDirty(level);
        return true;
    }

    /**
     * Draw one tank preferring the village around {@code preferred}, else any
     * other centre of the faction. Returns that village's centre, or null if none held.
     */
    public static BlockPos takeFrom(ServerLevel level, VillageFaction faction, BlockPos preferred) {
        // The faction loop below may reach the preferred centre again. It is empty by then, so
        // take() just fails there.
        if (preferred != null && take(level, preferred)) return preferred;
        if (faction == null) return null;
        for (BlockPos allied : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (allied == null) continue;
            if (take(level, allied)) return allied;
        }
        return null;
    }

    /** Return a tank to its village. */
    public static void returnHome(ServerLevel level, BlockPos center) {
        if (center == null) return;
        returnHomeKey(level, VillageFaction.centerKey(center));
    }

    /** Return a tank to the village identified by its centre key. */
    public static void returnHomeKey(ServerLevel level, long centerKey) {
        // merge inserts 1 for a centre with no entry. No cap is checked here, so a returning tank
        // can lift a village above TANK_MAX_PER_VILLAGE.
        PARKED.merge(centerKey, 1, Integer::sum);
        TankSaveData.markDirty(level);
    }

    // --- Assembly -----------------------------------------------------
    //
    // A tank takes time to build, scaled by the factory crew's efficiency,
    // measured on the factory service clock.

    /** Centre key -> service-clock instant the tank leaves the line. */
    public static final Map<Long, Long> ASSEMBLING = new ConcurrentHashMap<>();

    /** When this village's tank is done, or null when none is being built. */
    public static Long assemblyDoneAt(BlockPos center) {
        return center == null ? null : ASSEMBLING.get(VillageFaction.centerKey(center));
    }

    /**
     * Finish any tanks whose build time has run out and park them.
     * Returns how many left the line.
     */
    public static int completeAssemblies(ServerLevel level) {
        long now = TankFactoryCrew.serviceClock(level);
        // An instant further ahead of the clock than twenty full build times
        // (what build schedules at its 0.05 efficiency floor) cannot be right;
        // re-anchor it to a full build time from now.
        long full = Math.max(1, VRConfig.COMMON.TANK_ASSEMBLY_TICKS.get());
        int done = 0;
        // ASSEMBLING is a ConcurrentHashMap, so the put and remove calls inside this loop do not
        // throw ConcurrentModificationException.
        for (Map.Entry<Long, Long> e : ASSEMBLING.entrySet()) {
            long at = e.getValue();
            // Example: with full = 1200, an instant beyond now + 24000 is pulled back to now +
            // 1200. A re-anchored entry is not completed on this pass.
            if (at > now + full * 20L) {
                ASSEMBLING.put(e.getKey(), now + full);
                continue;
            }
            if (now < at) continue;
            ASSEMBLING.remove(e.getKey());
            // Finished tanks are parked without a cap check. The cap is only enforced when build()
            // starts a tank.
            PARKED.merge(e.getKey(), 1, Integer::sum);
            done++;
        }
        if (done > 0) TankSaveData.markDirty(level);
        return done;
    }

    /**
     * Start building a tank from the village's iron and gold.
     *
     * Ingots found by {@link TankMagazine#takeMaterial} are first banked into
     * {@link VillageEquipmentStock}, then the cost is paid from that stock.
     *
     * Declines when tanks are disabled, the village already holds its cap, a
     * tank is already being assembled there, the faction may not produce
     * tanks, or there is not enough iron and gold.
     */
    public static boolean build(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (level == null || faction == null || center == null) return false;
        if (!VRConfig.COMMON.TANKS_ENABLED.get()) return false;
        if (at(center) >= VRConfig.COMMON.TANK_MAX_PER_VILLAGE.get()) return false;
        // Only one tank can be on the line per village at a time.
        if (ASSEMBLING.containsKey(VillageFaction.centerKey(center))) return false;

        if (!TankMagazine.mayProduce(faction)) return false;

        // Move any ingots found into the equipment stock, then pay from it.
        int iron = VRConfig.COMMON.TANK_COST_IRON.get();
        int gold = VRConfig.COMMON.TANK_COST_GOLD.get();
        // Ingots taken here stay banked in the equipment stock even if a later check declines the
        // build.
        int chestIron = TankMagazine.takeMaterial(level, faction, Items.f_42416_, iron);
        if (chestIron > 0) VillageEquipmentStock.add(level, faction, "iron_ingot", chestIron);
        int chestGold = TankMagazine.takeMaterial(level, faction, Items.f_42417_, gold);
        if (chestGold > 0) VillageEquipmentStock.add(level, faction, "gold_ingot", chestGold);
        // Both costs are checked before anything is spent, so a shortfall in gold never consumes
        // iron.
        if (!VillageEquipmentStock.canAfford(faction, "iron_ingot", iron)) return false;
        if (!VillageEquipmentStock.canAfford(faction, "gold_ingot", gold)) return false;

        if (!VillageEquipmentStock.spend(level, faction, "iron_ingot", iron)) return false;
        if (!VillageEquipmentStock.spend(level, faction, "gold_ingot", gold)) {
            // Iron is already paid, so it is refunded to keep a failed gold payment from costing
            // anything.
            VillageEquipmentStock.addRefund(level, faction, "iron_ingot", iron);
            return false;
        }

        long build = VRConfig.COMMON.TANK_ASSEMBLY_TICKS.get();
        if (build <= 0L) {
            // No assembly time: the tank is parked at once.
            PARKED.merge(VillageFaction.centerKey(center), 1, Integer::sum);
            TankSaveData.markDirty(level);
            return true;
        }
        // Crew efficiency scales the build time. The floor keeps a tiny
        // efficiency from blowing the timer up.
        double eff = Math.max(0.05, TankFactoryCrew.efficiencyAt(center, TankFactoryCrew.serviceClock(level)));
        ASSEMBLING.put(VillageFaction.centerKey(center),
                TankFactoryCrew.serviceClock(level) + Math.round(build / eff));
        TankSaveData.markDirty(level);
        return true;
    }
}
