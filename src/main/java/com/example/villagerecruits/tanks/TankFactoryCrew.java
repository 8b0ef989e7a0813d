package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The crew of a village's tank factory, and how fast it works. Slot 0 is the
 * foreman: without him the line runs unattended at
 * {@code tankFactoryUnattendedEfficiency}. With him, the senior machinist
 * (the longest served, once past {@link #seniorityTicks()}) brings the senior
 * share and every other machinist the machinist share.
 */
public final class TankFactoryCrew {

    private TankFactoryCrew() {}

    /** Service a machinist needs to count as senior: three days. */
    private static final long SENIORITY_TICKS = 3 * 24_000L;

    /** The clock crew service is counted on: the level's game time. */
    public static long serviceClock(ServerLevel level) {
        return level == null ? 0L : level.m_46467_();
    }

    public static long seniorityTicks() {
        return SENIORITY_TICKS;
    }

    /** Whether crew slot {@code i} holds a live machinist. */
    public static boolean hired(VillageProductionManager.Site site, int i) {
        return site != null && i >= 0 && i < site.crewIds.length
                && site.crewIds[i] != null && site.crewDeadSince[i] == 0;
    }

    /** How long the machinist in slot {@code i} has served; 0 for an empty slot. */
    public static long serviceOf(VillageProductionManager.Site site, int i, long now) {
        return hired(site, i) ? Math.max(0, now - site.crewSince[i]) : 0;
    }

    /** The slot of the longest-served machinist, or -1 when nobody is hired. */
    public static int seniorIndex(VillageProductionManager.Site site, long now) {
        int best = -1;
        for (int i = 0; site != null && i < site.crewIds.length; i++) {
            if (hired(site, i) && (best < 0 || serviceOf(site, i, now) > serviceOf(site, best, now))) best = i;
        }
        return best;
    }

    /** The line's efficiency, 0..1. */
    public static double efficiency(VillageProductionManager.Site site, long now) {
        if (!hired(site, 0)) return VRConfig.COMMON.TANK_FACTORY_UNATTENDED_EFFICIENCY.get();
        int senior = seniorIndex(site, now);
        double e = 0;
        for (int i = 0; i < site.crewIds.length; i++) {
            if (!hired(site, i)) continue;
            e += i == senior && serviceOf(site, i, now) >= SENIORITY_TICKS
                    ? VRConfig.COMMON.TANK_FACTORY_SENIOR_SHARE.get() : VRConfig.COMMON.TANK_FACTORY_MACHINIST_SHARE.get();
        }
        return Math.min(1.0, e);
    }

    /** The efficiency of the tank factory of the village at {@code center}; 1.0 where it has none. */
    public static double efficiencyAt(BlockPos center, long now) {
        if (center == null) return 1.0;
        for (VillageProductionManager.Site s : VillageProductionManager.allSites()) {
            if (s.subtype == ProductionSubtype.TANK_FACTORY && s.center != null
                    && s.center.m_123341_() == center.m_123341_() && s.center.m_123343_() == center.m_123343_()) {
                return efficiency(s, now);
            }
        }
        return 1.0;
    }
}
