package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.faction.VillageFaction;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * The physical side of the {@link VillageMaterialStock} ledger: units banked
 * but not yet put on a shelf ({@link VillageFaction#pendingMaterials}), units
 * sitting on the shelves of each centre ({@link VillageFaction#physicalByCenter})
 * and units spent that no shelf could supply ({@link VillageFaction#materialDebt}).
 */
public final class VillagePhysicalStock {

    private VillagePhysicalStock() {}

    /**
     * Whether the ledger is mirrored on physical shelves. No setting turns the
     * mirror on, so the ledger stays purely logical.
     */
    public static boolean enabled() {
        return false;
    }

    // ---------------------------------------------------------------- pending credit

    /** Units of {@code family} banked but not yet shelved. */
    public static int pendingGet(VillageFaction faction, ResourceFamily family) {
        if (faction == null || family == null) return 0;
        return Math.max(0, faction.pendingMaterials.getOrDefault(family, 0));
    }

    /** Change the pending credit by {@code delta} (may be negative); floored at 0. */
    public static void pendingAdd(VillageFaction faction, ResourceFamily family, int delta) {
        if (faction == null || family == null || delta == 0) return;
        int now = Math.max(0, pendingGet(faction, family) + delta);
        if (now <= 0) faction.pendingMaterials.remove(family);
        else faction.pendingMaterials.put(family, now);
    }

    // ---------------------------------------------------------------- shelves

    /** Take up to {@code units} of {@code family} off the centres' shelves; returns what came off. */
    public static int removeUnits(ServerLevel level, VillageFaction faction, ResourceFamily family, int units) {
        if (faction == null || family == null || units <= 0) return 0;
        int removed = 0;
        for (Map.Entry<Long, EnumMap<ResourceFamily, Integer>> e : faction.physicalByCenter.entrySet()) {
            if (removed >= units) break;
            EnumMap<ResourceFamily, Integer> shelf = e.getValue();
            int have = Math.max(0, shelf.getOrDefault(family, 0));
            int take = Math.min(have, units - removed);
            if (take <= 0) continue;
            if (have - take <= 0) shelf.remove(family);
            else shelf.put(family, have - take);
            removed += take;
        }
        return removed;
    }

    // ---------------------------------------------------------------- debt

    /** Book {@code units} of {@code family} spent without a shelf to take them from. */
    public static void debtAdd(VillageFaction faction, ResourceFamily family, int units) {
        if (faction == null || family == null || units <= 0) return;
        faction.materialDebt.merge(family, units, Integer::sum);
    }
}
