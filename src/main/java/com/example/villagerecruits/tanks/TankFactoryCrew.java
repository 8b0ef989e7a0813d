package com.example.villagerecruits.tanks;

import java.util.HashMap;
import java.util.Map;

import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The crew of a village's tank factory, and how fast it works. */
public final class TankFactoryCrew {

    private TankFactoryCrew() {}

    /** Centre key -> the crew's efficiency, where one has been worked out. */
    public static final Map<Long, Double> EFFICIENCY = new HashMap<>();

    /** The clock crew service is counted on: the level's game time. */
    public static long serviceClock(ServerLevel level) {
        return level == null ? 0L : level.m_46467_();
    }

    /** The crew's efficiency at a centre; 1.0 where no crew is known or the value is not positive. */
    public static double efficiencyAt(BlockPos center, long now) {
        Double e = center == null ? null : EFFICIENCY.get(VillageFaction.centerKey(center));
        return e == null || e <= 0 ? 1.0 : e;
    }
}
