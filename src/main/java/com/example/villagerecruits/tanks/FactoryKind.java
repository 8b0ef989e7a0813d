/*
 * Tells hangars apart from tank factories, which share the TANK_FACTORY subtype. A site is a
 * hangar when the bridge places its center's hangar at the site's anchor, or when its structure
 * key matches the configured hangar key.
 */
package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.sky.SkyBridges;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import net.minecraft.core.BlockPos;

public final class FactoryKind {

    private FactoryKind() {}

    public static boolean isHangar(VillageProductionManager.Site site) {
        if (site == null) return false;
        if (site.subtype != ProductionSubtype.TANK_FACTORY) return false;
        // Any error from the bridge lookup is swallowed, and the key test decides instead.
        try {
            BlockPos h = SkyBridges.hangarOf(site.center);
            if (h != null && h.equals(site.anchor)) return true;
        } catch (Throwable ignored) {}
        if (site.structureKey == null) return false;
        String key = VRConfig.COMMON.SKY_HANGAR_STRUCTURE.get();
        return key != null && !key.isBlank() && key.trim().equals(site.structureKey);
    }

    public static boolean isTankFactory(VillageProductionManager.Site site) {
        return site != null && site.subtype == ProductionSubtype.TANK_FACTORY && !isHangar(site);
    }
}
