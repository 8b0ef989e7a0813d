package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionSiteGeometry;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The village's works (its production sites) as protected ground: a site's
 * footprint is the square of its blueprint's larger side around its anchor,
 * at any height.
 */
public final class VillageFireProtection {

    private VillageFireProtection() {}

    /** Whether the position lies in the footprint of any production site. */
    public static boolean isInWorksFootprint(Level level, BlockPos pos) {
        if (pos == null) return false;
        for (VillageProductionManager.Site site : VillageProductionManager.allSites()) {
            if (inFootprint(site, pos)) return true;
        }
        return false;
    }

    /** Whether the position's column lies on this site's footprint. */
    public static boolean inFootprint(VillageProductionManager.Site site, BlockPos pos) {
        if (site == null || site.anchor == null || pos == null) return false;
        int half = half(site);
        return Math.abs(pos.m_123341_() - site.anchor.m_123341_()) <= half
                && Math.abs(pos.m_123343_() - site.anchor.m_123343_()) <= half;
    }

    /**
     * Half the site's larger side: its blueprint's measured size, else its built-in one, else the size of
     * the city-plan plot at its anchor (as built, else as planned); 0 when unknown.
     */
    private static int half(VillageProductionManager.Site site) {
        String key = site.structureKey != null ? site.structureKey : site.subtype.structureKey;
        StructureMeta meta = StructureMetaStore.get(key);
        if (meta != null && meta.hasRealSize()) return Math.max(meta.width, meta.depth) / 2;
        Integer side = ProductionSiteGeometry.cachedFootprintSide(key);
        if (side != null) return side / 2;
        for (CityPlan plan : CityPlanManager.getAll().values()) {
            for (Plot p : plan.plots) if (site.anchor.equals(p.anchor))
                return (p.builtWidth > 0 ? Math.max(p.builtWidth, p.builtDepth) : Math.max(p.width, p.depth)) / 2;
        }
        return 0;
    }
}
