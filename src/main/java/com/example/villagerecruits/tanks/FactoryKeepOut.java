/*
 * Decides whether a square footprint at (ax, az) would come too close to any tank factory of a
 * faction. Each axis is tested separately against a reach made from the factory's half size, the
 * configured keep-out, a margin and the footprint's half size.
 */
package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionSiteGeometry;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import net.minecraft.core.BlockPos;

public final class FactoryKeepOut {

    private FactoryKeepOut() {}

    public static boolean blocks(String factionId, BlockPos center, int ax, int az, int half, int margin) {
        int keep = VRConfig.COMMON.TANK_FACTORY_KEEPOUT.get();
        // A keep-out of zero or less turns the check off.
        if (keep <= 0) return false;
        if (factionId == null) return false;
        for (VillageProductionManager.Site site : VillageProductionManager.sitesOf(factionId)) {
            if (site == null || site.subtype != ProductionSubtype.TANK_FACTORY || site.anchor == null) continue;
            int fHalf = worksHalf(site);
            // A negative margin or half counts as zero. Example: factory half 10, keep 8, margin
            // 2, half 5 gives a reach of 25. An offset of 25 on both axes blocks; 26 on either
            // axis does not.
            int reach = fHalf + keep + Math.max(0, margin) + Math.max(0, half);
            if (Math.abs(ax - site.anchor.m_123341_()) <= reach) {
                if (Math.abs(az - site.anchor.m_123343_()) <= reach) return true;
            }
        }
        return false;
    }

    private static int worksHalf(VillageProductionManager.Site site) {
        String key = (site == null || site.structureKey == null) ? ProductionSubtype.TANK_FACTORY.structureKey : site.structureKey;
        StructureMeta meta = StructureMetaStore.get(key);
        // Half size comes from real structure metadata first, then the cached footprint side, else
        // 0.
        if (meta != null && meta.hasRealSize()) return Math.max(meta.width, meta.depth) / 2;
        Integer side = ProductionSiteGeometry.cachedFootprintSide(key);
        return (side != null && side > 0) ? side / 2 : 0;
    }
}
