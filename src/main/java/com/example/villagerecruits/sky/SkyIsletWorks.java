package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

/**
 * SKY ISLET WORKS - production on a sky village's islets: picks a production category for an
 * islet, lays that category's structure on it, and registers the islets as production sites
 * of the sky village.
 */
public final class SkyIsletWorks {
    private SkyIsletWorks() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The categories a sky islet may be given, unless the config excludes them. */
    private static final ProductionSubtype[] POOL = {
            ProductionSubtype.FARM, ProductionSubtype.COW, ProductionSubtype.WOOL,
            ProductionSubtype.FORGE, ProductionSubtype.KITCHEN };

    /** The smallest wobble factor of an islet's outline; rooms are sized so the building fits within it. */
    private static final double WOBBLE_MIN = 0.78;

    /**
     * Pick a production category for an islet, or null when sky islet works are off or every
     * category is excluded. Deterministic on {@code (center, index)} so a re-run keeps the SAME
     * islet's role.
     */
    public static ProductionSubtype pick(BlockPos center, int index) {
        if (!VRConfig.COMMON.SKY_ISLET_WORKS.get()) return null;
        java.util.List<ProductionSubtype> allowed = new java.util.ArrayList<>();
        for (ProductionSubtype s : POOL) if (!excluded(s)) allowed.add(s);
        if (allowed.isEmpty()) return null;
        // Same centre and index give the same pick only while the exclusion list is unchanged;
        // editing it changes the allowed list and so the draw.
        RandomSource rnd = RandomSource.m_216335_(
                center.m_123341_() * 2654435761L + center.m_123343_() * 40503L + index * 2246822519L);
        return allowed.get(rnd.m_188503_(allowed.size()));
    }

    /**
     * On a sky center, a drawn category the {@code SKY_ISLET_EXCLUDED} list forbids is REPLACED
     * by an allowed one from the pool (WOOL when none is allowed). {@code null} and non-sky
     * centers pass the drawn category through untouched.
     */
    public static ProductionSubtype substituteForSky(BlockPos center, int index, ProductionSubtype drawn) {
        if (drawn == null) return null;
        if (center == null || !SkyVillages.isSkyCenter(center)) return drawn;
        if (!excluded(drawn)) return drawn;
        java.util.List<ProductionSubtype> allowed = new java.util.ArrayList<>();
        for (ProductionSubtype s : POOL) if (!excluded(s)) allowed.add(s);
        // WOOL is returned even when WOOL itself is excluded.
        if (allowed.isEmpty()) return ProductionSubtype.WOOL;
        // Same seed as pick, so a substitute equals what pick would return under the same
        // exclusions.
        RandomSource rnd = RandomSource.m_216335_(
                center.m_123341_() * 2654435761L + center.m_123343_() * 40503L + index * 2246822519L);
        return allowed.get(rnd.m_188503_(allowed.size()));
    }

    /** True when the pack config forbids sky islets of this category. */
    private static boolean excluded(ProductionSubtype s) {
        try {
            for (String raw : VRConfig.COMMON.SKY_ISLET_EXCLUDED.get())
                if (raw != null && raw.trim().toLowerCase(java.util.Locale.ROOT).equals(s.metaSubtype()))
                    return true;
        } catch (Throwable ignored) { /* config unreadable: nothing excluded */ }
        return false;
    }

    /**
     * The radius an islet of this category needs for its structure, floored by {@code minimum};
     * {@code minimum} when the structure is unknown.
     */
    public static int radiusFor(ProductionSubtype subtype, int minimum) {
        net.minecraft.nbt.CompoundTag nbt = subtype == null ? null
                : com.example.villagerecruits.structures.production.ProductionStructures.nbt(subtype.structureKey);
        if (nbt == null) return minimum;
        // The larger side is used so the room fits whichever way the structure is rotated.
        return radiusForSide(Math.max(nbt.m_128451_("width"), nbt.m_128451_("depth")), minimum);
    }

    /** Pure form of {@link #radiusFor}: the room an {@code side}-wide building needs (side &lt;= 0 keeps the floor). */
    public static int radiusForSide(int side, int minimum) {
        if (side <= 0) return minimum;
        // Half the side plus a 2-block margin, stretched so even the narrowest lobe (WOBBLE_MIN)
        // covers it. E.g. side 9 gives (4.5 + 2) / 0.78 = 8.33, rounded up to 9.
        return Math.max(minimum, (int) Math.ceil((side / 2.0 + 2.0) / WOBBLE_MIN));
    }

    /**
     * Lay the category's structure on the islet, its entrance facing {@code entrance}.
     * Returns the placed rotation, or -1 on failure.
     */
    public static int place(ServerLevel level, BlockPos islet, ProductionSubtype subtype, net.minecraft.core.Direction entrance) {
        if (level == null || islet == null || subtype == null) return -1;
        net.minecraft.nbt.CompoundTag nbt =
                com.example.villagerecruits.structures.production.ProductionStructures.nbt(subtype.structureKey);
        if (nbt == null) {
            LOGGER.warn("[sky] no structure for islet subtype {} - leaving the islet bare", subtype.metaSubtype());
            return -1;
        }
        SkyStructurePlacer.Placed placed = SkyStructurePlacer.place(level, islet, nbt, subtype.structureKey, entrance, 0);
        if (placed == null) return -1;
        LOGGER.info("[sky] built a {} on the island at {}, entrance facing {}", subtype.metaSubtype(), islet.m_123344_(),
                entrance == null ? "south (unrotated)" : entrance.m_122433_());
        // This rotation is what ensureSites later reads back from the islet when registering the
        // site.
        return placed.rotation;
    }

    /**
     * Register every islet of the village that carries a known category as a village
     * production site.
     */
    public static void ensureSites(ServerLevel level, com.example.villagerecruits.faction.VillageFaction faction, BlockPos center) {
        if (level == null || faction == null || center == null) return;
        if (!VRConfig.COMMON.SKY_ISLET_WORKS.get()) return;
        for (SkyBridges.Islet islet : SkyBridges.isletsOf(center)) {
            // Islets missing a position or category, or with an unparseable category, are skipped
            // without a log.
            if (islet == null || islet.pos == null || islet.subtype == null) continue;
            ProductionSubtype sub = ProductionSubtype.parse(islet.subtype);
            if (sub == null) continue;
            com.example.villagerecruits.structures.production.VillageProductionManager.registerSite(
                    level, faction.id, center, islet.pos, sub, islet.rotation, sub.structureKey);
        }
    }
}
