package com.example.villagerecruits.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The world border as the village planner sees it. */
public final class VRWorldBorder {

    private VRWorldBorder() {}

    /** Whether the square of half-width {@code half} around (x, z) lies wholly inside the border. */
    public static boolean areaInside(ServerLevel level, int x, int z, int half) {
        var border = level.m_6857_();
        return border.m_61937_(new BlockPos(x - half, 0, z - half)) && border.m_61937_(new BlockPos(x + half, 0, z + half))
                && border.m_61937_(new BlockPos(x - half, 0, z + half)) && border.m_61937_(new BlockPos(x + half, 0, z - half));
    }

    /** Whether a village may be founded at {@code pos}: its chunk lies inside the border. */
    public static boolean canFoundVillage(ServerLevel level, BlockPos pos) {
        return areaInside(level, pos.m_123341_(), pos.m_123343_(), 8);
    }
}
