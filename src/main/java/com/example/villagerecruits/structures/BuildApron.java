package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Smooths the ring of terrain around a placed building. Grading only digs
 * downward toward the floor and only removes natural terrain
 * ({@link RoadNaturalTag}); it never fills upward, and the footprint itself is
 * never touched.
 */
public final class BuildApron {

    private BuildApron() {}

    /** Upper bound on the configured grade radius. */
    private static final int MAX_RADIUS = 16;

    /**
     * Flatten ring columns around a {@code width x depth} footprint whose row 0 sits at
     * {@code floorY}. Ground above the floor is cut down toward it, blending back to
     * undisturbed ground at the configured radius.
     */
    public static void grade(ServerLevel level, BlockPos origin, CompoundTag nbt, Direction facing, int floorY, int flags) {
        if (level == null || origin == null || nbt == null) return;
        // Capped at 16. Zero or negative turns grading off.
        int radius = Math.min(MAX_RADIUS, VRConfig.COMMON.BUILDING_GRADE_RADIUS.get());
        if (radius <= 0) return;

        int width = nbt.m_128451_("width");
        int depth = nbt.m_128451_("depth");
        // A footprint with no size in the tag leaves the terrain untouched.
        if (width <= 0 || depth <= 0) return;

        if (facing == null) facing = Direction.SOUTH;
        Direction right = facing.m_122427_();
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 1;

        // Covers the footprint plus radius columns on every side; the footprint itself is skipped
        // below.
        for (int relX = -radius; relX < width + radius; relX++) {
            for (int relZ = -radius; relZ < depth + radius; relZ++) {
                // Distance outside the footprint along x: 0 inside, 1 for the column just past
                // either edge. With width 5, relX -1 and relX 5 both give 1.
                int dx = relX < 0 ? -relX : (relX >= width ? relX - width + 1 : 0);
                int dz = relZ < 0 ? -relZ : (relZ >= depth ? relZ - depth + 1 : 0);
                // Taking the max makes the ring square, so corner columns get the larger of the
                // two distances.
                int d = Math.max(dx, dz);
                if (d <= 0 || d > radius) continue; // only the ring, not the footprint
                // relZ steps along facing and relX is mirrored along right, so relX = width - 1
                // has zero offset to the right.
                BlockPos col = origin.m_5484_(facing, relZ).m_5484_(right, width - 1 - relX);
                gradeColumn(level, col.m_123341_(), col.m_123343_(), floorY, d, minY, maxY, flags);
            }
        }
    }

    /**
     * Grade one ring column toward {@code floorY}, scaled by distance {@code d}
     * from the footprint (d=1 adjacent sits almost level; d=radius barely touches).
     * Every guard decides "do nothing" over guessing - a column with fluid in it,
     * a block entity, a protected block or anything not natural is left as found.
     */
    private static void gradeColumn(ServerLevel level, int x, int z, int floorY, int d, int minY, int maxY, int flags) {
        // Columns in chunks this check rejects are skipped before any block is read.
        if (!level.m_7232_(x >> 4, z >> 4)) return;
        // Tower columns are never graded.
        if (TowerFootprint.isTowerColumn(new BlockPos(x, floorY, z))) return;
        // Never flatten another building's plot.
        if (CityPlanManager.insideBuiltPlot(x, z)) return;

        int surface = RoadGround.surfaceYNoTrees(level, x, z);
        if (surface <= minY || surface >= maxY) return;
        // Example: floorY 64, surface 70. At d=1 step is 0 and want is 64, a cut to the floor. At
        // d=3 want is 66 and blocks 70..67 are cleared. When step >= delta, want equals surface
        // and nothing is cut.
        int delta = surface - floorY;
        int step = d - 1;
        if (delta <= 0) return;                              // ground at or below the floor is left alone
        int want = floorY + Math.min(delta, step);           // only ever step DOWN toward the floor
        // Keeps the target inside the usable height range.
        want = Math.max(minY, Math.min(maxY, want));
        if (want >= surface) return;                         // nothing to do
        int lo = want;
        int hi = surface;

        // Scan the edit band plus one above: any fluid or waterlogged block abandons the column.
        BlockPos.MutableBlockPos wp = new BlockPos.MutableBlockPos();
        // Reads one row above the surface too, so fluid resting on top of the surface block also
        // abandons the column.
        for (int y = lo; y <= hi + 1; y++) {
            if (!level.m_8055_(wp.m_122178_(x, y, z)).m_60819_().m_76178_()) return; // fluid / waterlogged
        }

        // The surface block must be natural terrain, otherwise stop entirely.
        if (!RoadNaturalTag.isNaturalOrModded(level.m_8055_(wp.m_122178_(x, surface, z)).m_60734_())) return;

        // Cut from the surface down to air. Dig ONLY natural, unprotected blocks;
        // any block entity, protected or non-natural block abandons the column.
        for (int y = surface; y > want; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState st = level.m_8055_(p);
            if (st.m_60795_()) continue;
            // Tree parts get felled whole; if that clears this cell, move on.
            if (TreeRemoval.isTreePart(st)) {
                TreeRemoval.fell(level, p);
                // Felling can change this cell, so it is re-read before the guards.
                st = level.m_8055_(p);
                if (st.m_60795_()) continue;
            }
            if (st.m_155947_()) return;                                   // block entity: untouchable, stop
            if (RoadProtectedTag.isProtected(st.m_60734_())) return;        // protected: stop
            if (!RoadNaturalTag.isNaturalOrModded(st.m_60734_())) return;   // not terrain: stop
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), flags);
        }
    }
}
