package com.example.villagerecruits.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Resolves the world Y of a built structure's row 0 from the ground at its road
 * connect point. Live placement reads the loaded terrain; {@link #resolveOffline}
 * asks the terrain oracle instead.
 */
public final class BuildFloorY {

    private BuildFloorY() {}

    /** Live placement floor: the surface under the connect point, ignoring trees. */
    public static int resolve(ServerLevel level, BlockPos roadConnect) {
        // Unlike resolveOffline there is no null guard, so a null roadConnect throws.
        return RoadGround.surfaceYNoTrees(level, roadConnect.m_123341_(), roadConnect.m_123343_());
    }

    /**
     * Oracle-based twin of {@link #resolve}. Returns {@link Integer#MIN_VALUE} when
     * there is no connect point.
     */
    public static int resolveOffline(ServerLevel level, BlockPos roadConnect) {
        // Integer.MIN_VALUE is a sentinel. Check for it before doing arithmetic, because MIN_VALUE
        // - 1 wraps around to MAX_VALUE.
        if (roadConnect == null) return Integer.MIN_VALUE;
        return TerrainOracle.groundY(level, roadConnect.m_123341_(), roadConnect.m_123343_());
    }

}
