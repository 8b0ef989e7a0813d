package com.example.villagerecruits.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The ground a road, a stair or a building's row 0 sits on: the top block of a column that is
 * not a tree, a plant or a fluid; and the top of the water over it, if any.
 */
public final class RoadGround {

    private RoadGround() {}

    /** Y of the column's top block under any trees, plants and water. */
    public static int surfaceYNoTrees(ServerLevel level, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Starts one below the WORLD_SURFACE height, at the column's top block, and walks down
        // past trees, plants and water.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        // The bound from m_141937_ itself is never tested; a column with no ground returns that
        // bound.
        for (; y > level.m_141937_(); y--) {
            if (isGround(level.m_8055_(p.m_122178_(x, y, z)))) return y;
        }
        return y;
    }

    /** Y of the top water block of the column, or {@link Integer#MIN_VALUE} when the column is dry. */
    public static int waterSurfaceY(ServerLevel level, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Ground first, so the water search stops above it and ignores fluid lower in the column.
        int ground = surfaceYNoTrees(level, x, z);
        for (int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1; y > ground; y--) {
            if (!level.m_8055_(p.m_122178_(x, y, z)).m_60819_().m_76178_()) return y;
        }
        // Callers must test for this value before using the result as a height.
        return Integer.MIN_VALUE;
    }

    private static boolean isGround(BlockState st) {
        // A block must pass all three tests: not empty, no fluid, not a tree part, and a non-empty
        // shape.
        if (st.m_60795_() || !st.m_60819_().m_76178_()) return false;
        if (TreeRemoval.isTreePart(st)) return false;
        // The shape is taken against an empty getter at a fixed position, so it does not depend on
        // neighbours or on where the column is.
        return !st.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_();
    }
}
