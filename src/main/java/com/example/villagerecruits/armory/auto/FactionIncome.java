package com.example.villagerecruits.armory.auto;

import com.example.villagerecruits.armory.cost.ArmorySourcing;
import com.example.villagerecruits.economy.materials.MaterialEquivalence;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.production.MineSeams;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-faction measured income.
 *
 * <p>During a cycle the economy <em>credits</em> the faction with what arrives,
 * keyed by material id. At the close of the cycle each key's rate decays toward
 * what arrived this cycle, so the figure follows a source that stopped instead
 * of keeping it forever; rates that fall below 0.01 are dropped.</p>
 */
public final class FactionIncome {

    private FactionIncome() {}

    /** Smoothing factor for the per-cycle rate update. */
    private static final double ALPHA = 0.12;

    // A cycle's arrivals per faction id, keyed by material id. Folded into the
    // faction's own rate map at the cycle's close.
    private static final Map<String, Map<String, Integer>> PENDING =
            new HashMap<>();

    /**
     * Credit {@code units} of {@code key} to {@code f}'s measured income this
     * cycle. Ignored for a missing faction or key, or a non-positive amount.
     */
    public static void credited(VillageFaction f, String key, int units) {
        if (f == null || f.id == null || key == null || units <= 0) return;
        PENDING.computeIfAbsent(f.id, id -> new HashMap<>())
                .merge(key, units, Integer::sum);
    }

    /**
     * Close {@code f}'s cycle: decay every measured rate toward what actually
     * arrived, fold in keys that arrived for the first time, and drop what has
     * rounded to nothing.
     */
    public static void endCycle(ServerLevel level, VillageFaction f) {
        if (f == null || f.id == null) return;
        // Removing the entry counts each arrival in exactly one cycle. A second endCycle in the
        // same cycle finds nothing, so every rate decays as if nothing arrived.
        Map<String, Integer> arrived = PENDING.remove(f.id);

        for (var e : f.incomeRates.entrySet()) {
            int got = arrived == null ? 0 : arrived.getOrDefault(e.getKey(), 0);
            // Exponential moving average. A rate of 10 with 5 arriving becomes 10*0.88 + 5*0.12 =
            // 9.4. With nothing arriving it becomes 8.8.
            e.setValue(e.getValue() * (1.0 - ALPHA) + got * ALPHA);
        }
        if (arrived != null) {
            for (var e : arrived.entrySet()) {
                // Keys already in incomeRates had their arrivals folded in by the loop above.
                // Adding them again would count them twice.
                if (f.incomeRates.containsKey(e.getKey())) continue; // folded above
                // A new key starts as if its previous rate were 0, so 50 units give a rate of 6.0.
                f.incomeRates.put(e.getKey(), e.getValue().doubleValue() * ALPHA);
            }
        }
        // A source that stops at a rate of 1.0 falls under 0.01 after 37 cycles, since 0.88^37 is
        // about 0.009. A single unit arriving gives 0.12 and is kept.
        f.incomeRates.entrySet().removeIf(e -> e.getValue() < 0.01);
    }

    /**
     * What {@code key} nets per cycle at {@code f}: its measured rate plus the
     * positive measured rates of the other members of its equivalence group.
     * When that is nothing, falls back to the yield the faction's mines declare
     * for the key or for ores that smelt into it.
     */
    public static double rate(ServerLevel level, VillageFaction f, String key) {
        if (f == null || key == null) return 0;
        double total = plainRate(f, key);
        String group = MaterialEquivalence.groupOf(key);
        if (group != null) {
            for (var e : f.incomeRates.entrySet()) {
                // The key itself was already counted by plainRate. Null and non-positive rates of
                // group members add nothing.
                if (e.getKey().equals(key) || e.getValue() == null || e.getValue() <= 0) continue;
                if (group.equals(MaterialEquivalence.groupOf(e.getKey()))) total += e.getValue();
            }
        }
        // Declared mine yield is used only when nothing at all is measured. Any measured income,
        // even a small one, replaces it.
        if (total > 0) return total;
        return declaredRate(level, f, key);
    }

    /** The measured rate of exactly {@code key}, or 0 when absent or not positive. */
    private static double plainRate(VillageFaction f, String key) {
        Double measured = f.incomeRates.get(key);
        return measured == null || measured <= 0 ? 0 : measured;
    }

    /** The per-cycle yield of {@code key} declared by the faction's mines. */
    private static double declaredRate(ServerLevel level, VillageFaction f, String key) {
        if (level == null || f == null) return 0;
        double total = 0;
        for (VillageProductionManager.Site site : VillageProductionManager.sitesOf(f.id)) {
            if (site == null || site.subtype != ProductionSubtype.MINE) continue;
            for (MineSeams.Vein vein : MineSeams.of(level, site).veins()) {
                // A vein counts when it yields the key directly or yields an ore whose smelted
                // item is the key.
                if (vein.itemId().equals(key) || key.equals(smeltsInto(vein.itemId()))) {
                    total += vein.perCycle();
                }
            }
        }
        return total;
    }

    // The item an ore smelts into: the primary counter, then the derived one.
    // Null when the id names no item or the lookup fails.
    private static String smeltsInto(String oreId) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(oreId);
            if (id == null) return null;
            Item ore = ForgeRegistries.ITEMS.getValue(id);
            if (ore == null) return null;
            String smelted = ArmorySourcing.counterFor(ore);
            return smelted != null ? smelted
                    : ArmorySourcing.derivedCounterFor(ore);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only pending arrivals are cleared. The rates stored on each faction stay as they are.
     */
    public static void reset() {
        PENDING.clear();
    }
}
