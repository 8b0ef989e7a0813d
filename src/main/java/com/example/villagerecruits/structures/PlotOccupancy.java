package com.example.villagerecruits.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has something already been built on a plot slot? Samples the footprint on a
 * grid and counts columns that show man-made blocks either above the floor or
 * below it through a band of fill.
 */
public final class PlotOccupancy {

    private PlotOccupancy() {}

    /** Columns with man-made evidence needed before the plot counts as occupied,
     *  so a lone stray block does not claim the whole plot. */
    private static final int EVIDENCE_NEEDED = 8;
    /** Sampling step across the footprint. */
    private static final int STEP = 2;
    /** Rows at and above the floor swept for man-made blocks. */
    private static final int PROBE_UP = 4;
    /** Rows below the floor swept for man-made blocks. */
    private static final int PROBE_DOWN = 12;

    /**
     * @param ax        slot anchor x
     * @param az        slot anchor z
     * @param half      footprint half-width
     * @param floorY    the plot's floor Y; the scan runs above and below it
     */
    public static boolean isOccupied(ServerLevel level, int ax, int az, int half, int floorY) {
        // A null level or a non-positive half-width is never occupied.
        if (level == null || half <= 0) return false;
        int evidence = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // With half 8 the grid has 9 x 9 = 81 samples. Returns as soon as the 8th hit is counted.
        for (int dx = -half; dx <= half; dx += STEP) {
            for (int dz = -half; dz <= half; dz += STEP) {
                int x = ax + dx, z = az + dz;
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                boolean hit = false;
                // Anything man-made standing on or above the floor.
                for (int dy = 0; dy <= PROBE_UP && !hit; dy++) {
                    int y = floorY + dy;
                    // Rows outside the world height are skipped, not treated as a stop.
                    if (y < level.m_141937_() || y >= level.m_151558_()) continue;
                    if (isManMade(level.m_8055_(p.m_122178_(x, y, z)))) hit = true;
                }
                // Below the floor: walk down through fill and stop at the first
                // block that is neither fill nor man-made.
                for (int dy = 1; dy <= PROBE_DOWN && !hit; dy++) {
                    int y = floorY - dy;
                    if (y < level.m_141937_()) break;
                    BlockState st = level.m_8055_(p.m_122178_(x, y, z));
                    if (isManMade(st)) { hit = true; break; }
                    // Air is not fill, so an air gap ends the downward scan just as natural ground
                    // does.
                    if (!isFill(st)) break;
                }
                // Each column adds at most one piece of evidence, whichever sweep hit.
                if (hit && ++evidence >= EVIDENCE_NEEDED) return true;
            }
        }
        return false;
    }

    /** Loose ground the downward scan may pass through. */
    private static boolean isFill(BlockState st) {
        if (st == null || st.m_60795_()) return false;
        // Fluid or waterlogged blocks never count as fill, so they end the downward scan.
        if (!st.m_60819_().m_76178_()) return false; // fluid or waterlogged
        return st.m_204336_(BlockTags.f_144274_)
                || st.m_204336_(BlockTags.f_13061_)
                || st.m_204336_(BlockTags.f_13029_)
                || st.m_60713_(Blocks.f_49994_)
                || st.m_60713_(Blocks.f_50062_)
                || st.m_60713_(Blocks.f_50394_)
                || st.m_60713_(Blocks.f_50652_)
                || st.m_60713_(Blocks.f_50127_)
                || st.m_60713_(Blocks.f_50129_)
                || st.m_60713_(Blocks.f_152481_);
    }

    /** Blocks taken as the signature of a building rather than of terrain. */
    private static boolean isManMade(BlockState st) {
        // Checked before isFill in the downward walk, so a block matching both lists counts as
        // evidence.
        if (st == null || st.m_60795_()) return false;
        return st.m_204336_(BlockTags.f_13090_)
                || st.m_204336_(BlockTags.f_13103_)
                || st.m_204336_(BlockTags.f_13036_)
                || st.m_204336_(BlockTags.f_13038_)
                || st.m_204336_(BlockTags.f_13089_)
                || st.m_204336_(BlockTags.f_13091_)
                || st.m_204336_(BlockTags.f_198156_)
                || st.m_60713_(Blocks.f_50058_)
                || st.m_60713_(Blocks.f_50185_)
                || st.m_60713_(Blocks.f_50076_)
                || st.m_60713_(Blocks.f_50078_)
                || st.m_60713_(Blocks.f_50091_)
                || st.m_60713_(Blocks.f_50094_)
                || st.m_60713_(Blocks.f_50619_)
                || st.m_60713_(Blocks.f_50620_)
                || st.m_60713_(Blocks.f_50087_)
                || st.m_60713_(Blocks.f_50618_)
                || st.m_60713_(Blocks.f_50093_)
                || st.m_60713_(Blocks.f_50335_)
                || st.m_60713_(Blocks.f_50681_)
                || st.m_60713_(Blocks.f_50155_);
    }
}
