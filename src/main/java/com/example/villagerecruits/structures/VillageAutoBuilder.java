package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.cityplan.RoadSegment;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** How a village's buildings sit on their plots. */
public final class VillageAutoBuilder {

    private VillageAutoBuilder() {}

    /**
     * The side of a plot that faces its street: toward its road connection point, else toward the
     * nearest point of its street, else south.
     */
    public static Direction roadDirectionOf(CityPlan plan, Plot plot) {
        if (plot == null || plot.anchor == null) return Direction.SOUTH;
        BlockPos to = plot.roadConnect;
        RoadSegment street = plan == null ? null : plan.roadOf(plot);
        if (to == null && street != null && street.a != null && street.b != null) {
            int x = clamp(plot.anchor.m_123341_(), street.a.m_123341_(), street.b.m_123341_());
            int z = clamp(plot.anchor.m_123343_(), street.a.m_123343_(), street.b.m_123343_());
            to = new BlockPos(x, plot.anchor.m_123342_(), z);
        }
        if (to == null) return Direction.SOUTH;
        int dx = to.m_123341_() - plot.anchor.m_123341_(), dz = to.m_123343_() - plot.anchor.m_123343_();
        if (dx == 0 && dz == 0) return Direction.SOUTH;
        return Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    private static int clamp(int v, int a, int b) {
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), v));
    }
}
