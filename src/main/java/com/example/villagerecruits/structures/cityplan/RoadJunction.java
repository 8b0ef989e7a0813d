package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.structures.RoadPlan;
import com.example.villagerecruits.structures.TowerFootprint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Flattens crossings where a branch runs over the stairs of a road crossing it.
 *
 * <p>A run of the crossing road's stairs under the branch becomes a flat deck at the stairs' height,
 * and the flanks that lie one block lower get their own step down from the deck instead.
 */
public final class RoadJunction {

    private RoadJunction() {}

    /** Whether the stair at {@code (stairX,stairZ)}, across the road's width, lies on a planned road crossing this one. */
    static boolean stepLandsInCrossing(CityPlan plan, RoadSegment seg,
            int stairX, int stairZ, int px, int pz, int sx, int sz) {
        if (plan == null || plan.roads.isEmpty()) return false;
        // The stair column and one block either side across this road's width.
        for (int w = -1; w <= 1; w++) {
            if (crossedAt(plan, seg, stairX + px * w, stairZ + pz * w, sx, sz) != null) return true;
        }
        return false;
    }

    /** A planned road this one crosses at {@code (x,z)}, or null. */
    private static RoadSegment crossedAt(CityPlan plan, RoadSegment self, int x, int z, int sx, int sz) {
        for (RoadSegment s : plan.roads) {
            if (s == null || s == self || s.a == null || s.b == null) continue;
            int tx = Integer.signum(s.b.m_123341_() - s.a.m_123341_());
            int tz = Integer.signum(s.b.m_123343_() - s.a.m_123343_());
            // Only non-degenerate roads perpendicular to this one count as crossings.
            if (tx == 0 && tz == 0 || tx * sx + tz * sz != 0) continue;
            int len = Math.max(Math.abs(s.b.m_123341_() - s.a.m_123341_()),
                    Math.abs(s.b.m_123343_() - s.a.m_123343_()));
            // u is the distance along s from s.a, and v is the sideways offset. For example, with
            // s from (0,0) to (10,0), the point (4,1) gives u=4 and v=1, which is a hit.
            int u = (x - s.a.m_123341_()) * tx + (z - s.a.m_123343_()) * tz;
            int v = (x - s.a.m_123341_()) * -tz + (z - s.a.m_123343_()) * tx;
            if (u >= 0 && u <= len && Math.abs(v) <= HW) return s;
        }
        return null;
    }

    /** Carriageway half-width. */
    private static final int HW = 1;

    /** A run of crossing stairs along a branch: steps {@code i0..i1} inclusive, their deck height and facing. */
    static final class Rework {
        final int i0, i1, deckY, tx, tz;
        Rework(int i0, int i1, int deckY, int tx, int tz) {
            this.i0 = i0; this.i1 = i1; this.deckY = deckY; this.tx = tx; this.tz = tz;
        }
    }

    /**
     * Walk a planned branch of length {@code len} from {@code (x0,z0)} and group the consecutive steps
     * whose carriageway holds a crossing stair at the same deck height and facing into runs.
     */
    static List<Rework> scan(ServerLevel level, CityPlan plan, int x0, int z0, int sx, int sz,
                             int px, int pz, int len) {
        List<Rework> out = new ArrayList<>();
        if (level == null || plan == null || sx == 0 && sz == 0) return out;
        if (!VRConfig.COMMON.ROAD_FLAT_CROSSROADS.get()) return out;

        // A start of -1 means no run is open.
        int start = -1, deckRun = Integer.MIN_VALUE, txRun = 0, tzRun = 0;
        for (int i = 0; i <= len; i++) {
            int cx = x0 + sx * i, cz = z0 + sz * i;
            int deck = Integer.MIN_VALUE, tx = 0, tz = 0;
            // The first column across the width that holds a crossing stair decides the deck
            // height and facing.
            for (int w = -1; w <= 1 && deck == Integer.MIN_VALUE; w++) {
                int qx = cx + px * w, qz = cz + pz * w;
                // Unloaded columns are skipped.
                if (!level.m_7232_(qx >> 4, qz >> 4)) continue;
                int y = RoadGround.surfaceYNoTrees(level, qx, qz);
                Direction facing = crossingStairFacing(level, qx, y, qz, sx, sz);
                if (facing != null) { deck = y; tx = facing.m_122429_(); tz = facing.m_122431_(); }
            }
            // A run continues only while deck height and facing stay the same. A change closes the
            // run at i-1 and may open a new one at i.
            boolean sameRun = start >= 0 && deck != Integer.MIN_VALUE && deck == deckRun
                    && tx == txRun && tz == tzRun;
            if (!sameRun) {
                if (start >= 0) { out.add(new Rework(start, i - 1, deckRun, txRun, tzRun)); start = -1; }
                if (deck != Integer.MIN_VALUE) { start = i; deckRun = deck; txRun = tx; tzRun = tz; }
            }
        }
        // A run still open at the end closes at len, inclusive.
        if (start >= 0) out.add(new Rework(start, len, deckRun, txRun, tzRun));
        return out;
    }

    /**
     * The facing of a stair at {@code (x,y,z)} that belongs to a road crossing this one: perpendicular
     * to this road, with carriageway on its upper side and one block lower on its other side. Null
     * otherwise.
     */
    private static Direction crossingStairFacing(ServerLevel level, int x, int y, int z, int sx, int sz) {
        BlockState st = level.m_8055_(new BlockPos(x, y, z));
        if (!(st.m_60734_() instanceof StairBlock)) return null;
        Direction f = st.m_61143_(StairBlock.f_56841_);
        if (f.m_122429_() * sx + f.m_122431_() * sz != 0) return null;
        // Tower ramps are not crossings.
        if (TowerFootprint.isTowerColumnAt(x, z)) return null;
        // Steps inside a built plot belong to the plot.
        if (CityPlanManager.insideBuiltPlot(x, z)) return null;
        // The stair climbs toward f. For example, a stair facing +x at y 64 needs carriageway at y
        // 64 on its +x side and at y 63 on its -x side.
        return isCarriageway(level, x + f.m_122429_(), y, z + f.m_122431_())
                && isCarriageway(level, x - f.m_122429_(), y - 1, z - f.m_122431_()) ? f : null;
    }

    /** Whether a loaded block at {@code (x,y,z)} is road surface or a stair. */
    private static boolean isCarriageway(ServerLevel level, int x, int y, int z) {
        if (!level.m_7232_(x >> 4, z >> 4)) return false;
        BlockState st = level.m_8055_(new BlockPos(x, y, z));
        return st.m_60713_(Blocks.f_152481_) || st.m_60734_() instanceof StairBlock;
    }

    /**
     * Lays {@code r} as a flat deck across the branch and steps down on the low flanks. Returns whether
     * the plan changed; false when the run cannot be laid.
     */
    static boolean apply(RoadPlan rp, ServerLevel level, CityPlan plan, Rework r,
                         int x0, int z0, int sx, int sz, int px, int pz) {
        // Flanks are sampled only at the run's middle step. For example, steps 3 to 6 sample step
        // 4.
        int mid = (r.i0 + r.i1) / 2;

        // Both flanks, two blocks out from the deck, must be at deck height or one below it, and at
        // least one must be low.
        boolean[] low = new boolean[2]; int lowSides = 0;
        for (int s = 0; s < 2; s++) {
            int sign = s == 0 ? 1 : -1;
            // Two blocks out along the crossing road, one block past the branch's half-width.
            int qx = x0 + sx * mid + r.tx * 2 * sign, qz = z0 + sz * mid + r.tz * 2 * sign;
            if (!level.m_7232_(qx >> 4, qz >> 4)) return false;
            int y = RoadGround.surfaceYNoTrees(level, qx, qz);
            if (level.m_8055_(new BlockPos(qx, y, qz)).m_60734_() instanceof StairBlock) return false;
            if (y == r.deckY) continue;
            if (y == r.deckY - 1) { low[s] = true; ++lowSides; continue; }
            return false;
        }
        // With both flanks at deck height there is no step to lay.
        if (lowSides == 0) return false;

        // Refuse the whole run unless every column it touches is loaded.
        for (int i = r.i0; i <= r.i1; i++) {
            for (int w = -1; w <= 1; w++) {
                int qx = x0 + sx * i + px * w, qz = z0 + sz * i + pz * w;
                if (!level.m_7232_(qx >> 4, qz >> 4)) return false;
            }
            for (int s = 0; s < 2; s++) if (low[s]) {
                int sign = s == 0 ? 1 : -1;
                int qx = x0 + sx * i + r.tx * 2 * sign, qz = z0 + sz * i + r.tz * 2 * sign;
                if (!level.m_7232_(qx >> 4, qz >> 4)) return false;
            }
        }

        boolean dirty = false;
        // Flatten the run to the deck.
        for (int i = r.i0; i <= r.i1; i++) {
            for (int w = -1; w <= 1; w++) {
                int qx = x0 + sx * i + px * w, qz = z0 + sz * i + pz * w;
                rp.stairClearBlocks.add(new BlockPos(qx, r.deckY, qz));
                if (plan.removeStepColumn(qx, qz)) dirty = true;
                if (plan.recordJunctionDeck(qx, qz, r.deckY)) dirty = true;
            }
        }

        // Step each low flank down from the deck.
        for (int s = 0; s < 2; s++) if (low[s]) {
            int sign = s == 0 ? 1 : -1;
            // Each flank stair faces back toward the deck, so it climbs from the low flank up to
            // the deck.
            Direction facing = Direction.m_122378_(-r.tx * sign, 0, -r.tz * sign);
            if (facing == null) continue;
            for (int i = r.i0; i <= r.i1; i++) {
                int qx = x0 + sx * i + r.tx * 2 * sign, qz = z0 + sz * i + r.tz * 2 * sign;
                // The stair sits at deck height on ground one block lower.
                rp.stairBlocks.add(new RoadPlan.Stair(new BlockPos(qx, r.deckY, qz), facing, true));
                if (plan.addStepColumn(qx, qz)) dirty = true;
                // Clears the two blocks above each new stair.
                rp.fenceClearBlocks.add(new BlockPos(qx, r.deckY + 1, qz));
                rp.fenceClearBlocks.add(new BlockPos(qx, r.deckY + 2, qz));
            }
        }
        // Additions to rp alone do not count. Only changes to plan set dirty.
        return dirty;
    }
}
