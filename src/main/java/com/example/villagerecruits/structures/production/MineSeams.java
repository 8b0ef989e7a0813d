package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Mine seams: which ores a mining site yields and how much of each per
 * cycle, scored against how much of each ore the world generates.
 *
 *   - a BACKBONE that is always in the rock (coal, iron, copper drops);
 *   - a seeded lottery over the other known ore drops, weighted by each
 *     drop's placed-feature abundance in this dimension;
 *   - the per-cycle RATE scales with that abundance relative to iron ore.
 *
 * The roll is seeded per site (world seed x anchor) and stored on the Site,
 * so a rolled mine keeps its seams across config changes and ore-scan
 * rebuilds.
 */
public final class MineSeams {

    private MineSeams() {}

    /** The geology reference: every seam's rate scales vs iron's abundance. */
    private static final String REFERENCE_ORE = "minecraft:iron_ore";
    /** Per-cycle rate of an ore exactly as abundant as the reference. */
    private static final double REFERENCE_RATE = 2.0;

    /** Abundance assumed for an ore with no presence in any placed feature. */
    private static final double UNKNOWN_ABUNDANCE = 0.5;
    /** Backbone: ore blocks whose drops every seam contains. */
    private static final String[] BACKBONE = {
        "minecraft:coal_ore","minecraft:iron_ore","minecraft:copper_ore"};

    /** One vein of a mining site's seam: the raw drop and what it contributes
     *  per completed cycle. */
    public record Vein(String itemId, double perCycle) {}

    /** A site's whole mining seam. */
    public record Seam(List<Vein> veins) {}

    /** Placed-feature abundance over all registered features:
     *  item -> summed expected veins x vein size. */
    private static volatile Map<Item, Double> anywhere = Map.of();
    /** Per-dimension abundance, built lazily from the features the
     *  dimension's biomes can place. */
    private static final Map<net.minecraft.resources.ResourceLocation, Map<Item, Double>> LOCAL = new HashMap<>();
    private static volatile boolean built = false;

    /** Ensure the "anywhere" map exists and this dimension's local map too. */
    public static void ensureBuilt(ServerLevel level) {
        if (level == null) return;
        // A built model still lacking this dimension's map sends a newly seen dimension on to
        // build its own.
        if (built && LOCAL.containsKey(level.m_46472_().m_135782_())) return;
        // scoreFeature reads MinableOres.dropsOf, so the ore catalogue has to exist before any
        // feature is scored.
        MinableOres.ensureBuilt(level);
        build(level);
    }

    private static synchronized void build(ServerLevel level) {
        net.minecraft.resources.ResourceLocation dim = level.m_46472_().m_135782_();
        if (built && LOCAL.containsKey(dim)) return;
        if (!built) {
            Map<Item, Double> found = new HashMap<>();
            try {
                // scan every registered placed feature once
                for (net.minecraft.world.level.levelgen.placement.PlacedFeature pf
                        : level.m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256988_)) {
                    try { scoreFeature(pf, found); } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {
                /** No registry access: keep whatever was scored so far. */
            }
            // anywhere is scored once per build; each dimension's local map is added on its first
            // request.
            anywhere = Map.copyOf(found);
            built = true;
        }
        Map<Item, Double> here = new HashMap<>();
        try {
            /** Dedupe the dimension's placeable features by identity: biomes
             *  share most of their features. */
            java.util.Set<net.minecraft.world.level.levelgen.placement.PlacedFeature> placeable =
                java.util.Collections.newSetFromMap(
                    new java.util.IdentityHashMap<net.minecraft.world.level.levelgen.placement.PlacedFeature, Boolean>());
            // Only features this dimension's biomes can place are scored here, so an ore that
            // generates only in another dimension scores zero locally.
            for (net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> hb
                    : level.m_7726_().m_8481_().m_62218_().m_207840_()) {
                for (net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature> step
                        : ((net.minecraft.world.level.biome.Biome) hb.m_203334_()).m_47536_().m_47818_()) {
                    for (net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature> h : step)
                        placeable.add(h.m_203334_());
                }
            }
            for (net.minecraft.world.level.levelgen.placement.PlacedFeature pf : placeable) {
                try { scoreFeature(pf, here); } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {
            /** No biome access: fall back to the world-wide abundance. */
            here.putAll(anywhere);
        }
        LOCAL.put(dim, Map.copyOf(here));
    }

    /** Add one placed ore feature's expected output to {@code out}: expected
     *  veins from its placement modifiers x vein size, split evenly over its
     *  targets and each target's drops. Non-ore features are skipped. */
    private static void scoreFeature(net.minecraft.world.level.levelgen.placement.PlacedFeature pf,
                                     Map<Item, Double> out) {
        if (!(pf.f_191775_().m_203334_().f_65378_()
                instanceof net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration ore)) return;
        if (ore.f_161005_ == null || ore.f_161005_.isEmpty()) return;
        double veins = 1.0;
        for (net.minecraft.world.level.levelgen.placement.PlacementModifier m : pf.f_191776_()) veins *= modifierFactor(m);
        // A count of zero drops the feature entirely.
        if (veins <= 0) return;
        // Count 10 with rarity chance 2 gives 5 veins. Size 8 over 2 targets then gives 20 per
        // target, and a target with 2 drops adds 10 to each. Size is floored at 1.
        double perTarget = veins * Math.max(1, ore.f_67839_) / ore.f_161005_.size();
        for (net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration.TargetBlockState target
                : ore.f_161005_) {
            if (target == null || target.f_161033_ == null) continue;
            java.util.Set<Item> drops = MinableOres.dropsOf(target.f_161033_.m_60734_());
            if (drops.isEmpty()) continue;
            double each = perTarget / drops.size();
            for (Item item : drops) out.merge(item, each, Double::sum);
        }
    }

    /** Expected multiplier a placement modifier applies, read from its codec
     *  encoding as JSON. */
    private static double modifierFactor(net.minecraft.world.level.levelgen.placement.PlacementModifier m) {
        com.google.gson.JsonElement json =
            net.minecraft.world.level.levelgen.placement.PlacementModifier.f_191842_
                .encodeStart(com.mojang.serialization.JsonOps.INSTANCE, m).result().orElse(null);
        if (!(json instanceof com.google.gson.JsonObject obj)) return 1.0;
        String type = obj.has("type") ? obj.get("type").getAsString() : "";
        /** Count placements multiply by their (mean) count; a rarity filter
         *  by 1/chance; everything else counts as 1. */
        if (type.endsWith("count") || type.endsWith("count_on_every_layer")) {
            // A count-type modifier with no readable count field counts as 1, and negative counts
            // clamp to 0.
            return Math.max(0, number(obj.get("count"), 1));
        } else if (type.endsWith("rarity_filter")) {
            return modifierRarityFactor(obj);
        }
        return 1.0;
    }

    private static double modifierRarityFactor(com.google.gson.JsonObject obj) {
        // Chance 4 gives 0.25, while a missing or non-positive chance gives 1.
        double chance = number(obj.get("chance"), 1);
        /** One in {@code chance} attempts places. */
        return chance > 0 ? 1.0 / chance : 1.0;
    }

    /** A plain number, a constant provider's value, or the midpoint of a
     *  uniform provider; the fallback for shapes we can't read. */
    private static double number(com.google.gson.JsonElement e, double fallback) {
        if (e == null) return fallback;
        if (e instanceof com.google.gson.JsonPrimitive p && p.isNumber()) return p.getAsDouble();
        if (e instanceof com.google.gson.JsonObject o) {
            if (o.has("value")) return number(o.get("value"), fallback);
            if (o.has("min_inclusive") && o.has("max_inclusive"))
                return (number(o.get("min_inclusive"), fallback) + number(o.get("max_inclusive"), fallback)) / 2;
            if (o.has("min") && o.has("max"))
                return (number(o.get("min"), fallback) + number(o.get("max"), fallback)) / 2;
        }
        return fallback;
    }

    /** The seam lottery's per-ore stream: an ore's luck depends only on the
     *  mine and the ore, not on the order veins are drawn. */
    private static java.util.Random rngFor(long mineSeed, String what) {
        // Mixes the string's hash into the mine seed so each ore, and the count draw, gets its own
        // stream. The same mine and id always give the same numbers. Item ids always contain a
        // colon, so none shares the "count" stream.
        long h = (long) what.hashCode() * 0x9E3779B97F4A7C15L;
        return new java.util.Random(mineSeed ^ h ^ (h >>> 29));
    }

    private static String idOf(Item item) {
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id == null ? null : id.toString();
    }

    private static net.minecraft.world.level.block.Block blockById(String id) {
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(id);
        return rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
    }

    /** An ore's abundance in THIS dimension: the local value when it
     *  generates here, zero when it generates only elsewhere, and a small
     *  prior when no feature generates it anywhere. */
    private static double abundanceOf(Map<Item, Double> local, Item item) {
        Double d = local.get(item);
        if (d != null && d > 0) return d;
        // Zero means the ore generates elsewhere but not here. The lottery then skips it (weight
        // 0), and a backbone vein falls to the 0.05 floor.
        return anywhere.containsKey(item) ? 0.0 : 0.5;
    }

    /** The comparison yardstick: the best abundance among the reference ore's
     *  drops, or 40 when it has none. */
    private static double referenceAbundance(Map<Item, Double> local) {
        net.minecraft.world.level.block.Block iron = blockById(REFERENCE_ORE);
        double best = 0;
        if (iron != null) {
            for (Item d : MinableOres.dropsOf(iron)) best = Math.max(best, abundanceOf(local, d));
        }
        // The 40 fallback applies only when no iron drop scores above zero.
        return best > 0 ? best : 40.0;
    }

    /** A seam's per-cycle rate: the reference rate scaled by the square root
     *  of the abundance ratio, clamped to [0.05, 8]. */
    private static double rateFor(Map<Item, Double> local, Item item, double reference) {
        // A ratio of 0.25 gives 2.0 x 0.5 = 1.0 per cycle, 16 gives 8.0 (the cap), and 0.0004
        // gives 0.04, which is raised to 0.05. The 0.0001 floor avoids dividing by zero.
        double ratio = abundanceOf(local, item) / Math.max(0.0001, reference);
        return Math.max(0.05, Math.min(8.0, REFERENCE_RATE * Math.sqrt(ratio)));
    }

    /** The site's seam: rolled once (seed x anchor, stored ON the site) and
     *  rebuilt from the site's stored form ever after. */
    public static Seam of(ServerLevel level, VillageProductionManager.Site site) {
        // A null site gets an empty seam.
        if (site == null) return new Seam(java.util.List.of());
        // A stored seam is replayed as is, so config and model changes don't touch it. Veins with
        // a zero or missing rate are left out.
        if (site.seamIds != null && !site.seamIds.isEmpty()) {
            List<Vein> veins = new ArrayList<>();
            for (int i = 0; i < site.seamIds.size(); i++) {
                double rate = i < site.seamRates.size() ? site.seamRates.get(i) : 0.0;
                if (rate > 0) veins.add(new Vein(site.seamIds.get(i), rate));
            }
            return new Seam(List.copyOf(veins));
        }
        // An empty draw stores empty lists, so the next call draws again.
        ensureBuilt(level);
        Seam seam = draw(level, site.anchor.m_7949_());
        site.seamIds = new ArrayList<>();
        site.seamRates = new ArrayList<>();
        for (Vein v : seam.veins()) {
            site.seamIds.add(v.itemId());
            site.seamRates.add(v.perCycle());
        }
        // Flag the save data so the newly stored seam gets written out.
        try {
            com.example.villagerecruits.data.VillageProductionSaveData.get(level).m_77762_();
        } catch (Throwable ignored) {}
        return seam;
    }

    private static Seam draw(ServerLevel level, net.minecraft.core.BlockPos anchor) {
        // The same world seed and anchor always give the same seed, and hence the same seam.
        long seed = level.m_7328_()
            ^ ((long) anchor.m_123341_() * 341873128712L)
            ^ ((long) anchor.m_123343_() * 132897987541L)
            ^ ((long) anchor.m_123342_() * 8231L);
        Map<Item, Double> local =
            LOCAL.getOrDefault(level.m_46472_().m_135782_(), anywhere);
        double reference = referenceAbundance(local);
        List<Vein> veins = new ArrayList<>();
        java.util.Set<String> taken = new HashSet<>();

        /** Backbone: geology-scaled, in the same per-ore streams the lottery
         *  uses. */
        for (String id : BACKBONE) {
            net.minecraft.world.level.block.Block block = blockById(id);
            if (block == null) continue;
            for (Item drop : MinableOres.dropsOf(block)) {
                String dropId = idOf(drop);
                if (dropId == null || !taken.add(dropId)) continue;
                // Backbone veins always join the seam at 0.4 to 1.6 times their geology rate, so a
                // rate of 2.0 becomes 0.8 to 3.2. The taken set keeps a drop shared by two
                // backbone ores to a single vein.
                double factor = 0.4 + rngFor(seed, dropId).nextDouble() * 1.2;
                veins.add(new Vein(dropId, rateFor(local, drop, reference) * factor));
            }
        }

        /** The lottery: extras beyond the backbone. Weighted sampling without
         *  replacement via Efraimidis-Spirakis keys - each ore draws key =
         *  u^(1/weight), the top `wanted` keys join the seam - seeded per ore
         *  so the result doesn't depend on iteration order. */
        int min = com.example.villagerecruits.config.VRConfig.COMMON.MINE_SEAM_MIN.get();
        int max = Math.max(min, Math.min(SEAM_HARD_MAX,
            com.example.villagerecruits.config.VRConfig.COMMON.MINE_SEAM_MAX.get()));
        // With min 2 and max 5 this draws 2 to 5 extras. max is clamped to SEAM_HARD_MAX but never
        // below min, so a min above 8 still yields min.
        int wanted = min + (max > min ? rngFor(seed, "count").nextInt(max - min + 1) : 0);
        List<Vein> candidates = new ArrayList<>();
        List<Double> keys = new ArrayList<>();
        for (Item item : MinableOres.allDrops()) {
            String id = idOf(item);
            if (id == null || taken.contains(id)) continue;
            double weight = Math.sqrt(abundanceOf(local, item));
            if (weight <= 0) continue; // no source reachable here
            java.util.Random rng = rngFor(seed, id);
            // The floor keeps u above zero, so every key is positive. For example, u = 0.5 gives
            // key 0.84 at weight 4 (abundance 16) but 0.5 at weight 1, so abundant ores tend to
            // rank higher.
            double u = Math.max(1e-12, rng.nextDouble());
            keys.add(Math.pow(u, 1.0 / weight));
            // This is the second value from the same per-ore stream, so the rate factor (0.5 to
            // 1.5) is also fixed for this mine and ore.
            double factor = 0.5 + rng.nextDouble();
            candidates.add(new Vein(id, rateFor(local, item, reference) * factor));
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) order.add(i);
        order.sort((a, b) -> {
            int cmp = Double.compare(keys.get(b), keys.get(a)); // highest key first
            return cmp != 0 ? cmp
                : candidates.get(a).itemId().compareTo(candidates.get(b).itemId()); // total order
        });
        // With fewer candidates than wanted, the seam is simply shorter.
        for (int i = 0; i < wanted && i < order.size(); i++) {
            veins.add(candidates.get(order.get(i)));
        }

        // Final order is highest rate first; this is the order stored on the site and listed by
        // describe.
        veins.sort(java.util.Comparator.comparingDouble(Vein::perCycle).reversed());
        return new Seam(List.copyOf(veins));
    }

    /** Upper bound on the configured number of lottery veins. */
    private static final int SEAM_HARD_MAX = 8;

    /** Mine a seam for one completed cycle: each vein pays perCycle x factor
     *  into the stock, the fractional part as a random chance of one more. */
    public static void credit(ServerLevel level, VillageFaction faction,
                              VillageProductionManager.Site site, double factor) {
        // Nothing is paid for a null argument or a non-positive factor.
        if (level == null || faction == null || site == null || factor <= 0) return;
        for (Vein v : of(level, site).veins()) {
            double amount = v.perCycle() * factor;
            int whole = (int) amount;
            // The fraction becomes the odds of one more item: 2.3 pays 2, or 3 with a 30% chance.
            if (level.f_46441_.m_188500_() < amount - whole) whole++;
            if (whole <= 0) continue;
            VillageEquipmentStock.add(level, faction, v.itemId(), whole);
        }
    }

    /** Facts sheet: "<drop> x<rate>" per vein. */
    public static List<String> describe(ServerLevel level, VillageProductionManager.Site site) {
        List<String> out = new ArrayList<>();
        for (Vein v : of(level, site).veins()) {
            out.add(v.itemId() + " x" + String.format("%.2f", v.perCycle()));
        }
        return out;
    }

    /** Drop the abundance model. Existing sites keep their stored seams;
     *  only unrolled sites read the fresh model. */
    public static synchronized void invalidate() {
        anywhere = Map.of();
        LOCAL.clear();
        built = false;
    }
}
