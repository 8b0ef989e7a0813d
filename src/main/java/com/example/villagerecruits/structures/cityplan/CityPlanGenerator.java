package com.example.villagerecruits.structures.cityplan;

import net.minecraft.core.BlockPos;

/** Growth of city plans; here the seed a plan saved without one gets. */
public final class CityPlanGenerator {

    private CityPlanGenerator() {}

    /** The seed derived from a plan's centre, as plans were seeded before the seed was saved; 0 without a centre. */
    public static long legacySeed(BlockPos center) {
        if (center == null) return 0L;
        return center.m_121878_() * 0x9E3779B97F4A7C15L;
    }
}
