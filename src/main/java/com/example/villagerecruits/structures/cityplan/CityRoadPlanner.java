package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.structures.RoadPlan;
import com.example.villagerecruits.structures.RoadScheduler;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.VillageAutoBuilder;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lays a city's streets on the ground and the short connectors from its buildings' doors to them.
 *
 * <p>A street is three blocks wide. It sits on the ground and keeps its level until the ground
 * is {@code maxCutDepth} above it or {@code maxFillHeight} below it, then steps one block toward
 * the ground with a stair. The height of each step is frozen in the segment, so a street laid
 * again keeps its levels.</p>
 */
public final class CityRoadPlanner {

    private CityRoadPlanner() {}

    /** How far a founding-cross arm reaches out of the centre. */
    public static final int CROSS_ARM = 64;
    /** Carriageway half-width. */
    private static final int HW = 1;

    // ---- the founding cross

    /** The road height at a village centre: the ground its tower stands on. */
    public static int centerRoadY(BlockPos center) {
        return TowerFootprint.groundY(center);
    }

    /** The tips of the four arms of a plan-less village's founding cross: east, south, west, north. */
    public static BlockPos[] standaloneCrossTips(BlockPos center) {
        return new BlockPos[] {
                center.m_7918_(CROSS_ARM, 0, 0), center.m_7918_(0, 0, CROSS_ARM),
                center.m_7918_(-CROSS_ARM, 0, 0), center.m_7918_(0, 0, -CROSS_ARM)};
    }

    // ---- streets

    /** What {@link #layStreet} did: the queued road and how far from the segment's start it reaches. */
    public static final class LayResult {
        public RoadPlan plan;
        public int reachFromA = -1;

        public boolean laidAny() { return plan != null && reachFromA > 0; }
    }

    /** Lays a segment from {@code startY} and queues its blocks; the segment is marked built with its reach. */
    public static void layStreet(ServerLevel level, CityPlan plan, RoadSegment seg, int startY, LayResult res) {
        if (level == null || plan == null || seg == null || seg.a == null || seg.b == null) return;
        RoadPlan rp = new RoadPlan(level, plan.center);
        int reach = walkStreet(level, plan, seg, startY, rp);
        res.reachFromA = reach;
        if (reach < 0 || rp.isEmpty()) return;
        res.plan = rp;
        seg.built = true;
        seg.reach = reach;
        seg.laidComplete = reach >= length(seg);
        RoadScheduler.enqueue(rp);
    }

    /**
     * Walks a segment from its start, adding its road blocks to {@code rp}, until its end, an
     * unloaded chunk or water. Returns the last step reached, or -1 when none was.
     */
    public static int walkStreet(ServerLevel level, CityPlan plan, RoadSegment seg, int startY, RoadPlan rp) {
        int sx = Integer.signum(seg.b.m_123341_() - seg.a.m_123341_());
        int sz = Integer.signum(seg.b.m_123343_() - seg.a.m_123343_());
        if (sx == 0 && sz == 0) return -1;
        int px = -sz, pz = sx;
        int cut = Math.max(1, VRConfig.COMMON.ROAD_MAX_CUT_DEPTH.get());
        int fill = Math.max(1, VRConfig.COMMON.ROAD_MAX_FILL_HEIGHT.get());
        Direction ahead = Direction.m_122378_(sx, 0, sz);
        int len = length(seg), y = startY, reach = -1;
        for (int i = 0; i <= len; i++) {
            int x = seg.a.m_123341_() + sx * i, z = seg.a.m_123343_() + sz * i;
            if (!level.m_7232_(x >> 4, z >> 4) || RoadGround.waterSurfaceY(level, x, z) != Integer.MIN_VALUE) break;
            int ny = seg.declaredY(i);
            if (ny == Integer.MIN_VALUE) {
                int ground = RoadGround.surfaceYNoTrees(level, x, z);
                ny = i == 0 ? y : ground - y >= cut ? y + 1 : y - ground >= fill ? y - 1 : y;
            }
            seg.declareY(i, ny);
            if (!TowerFootprint.isTowerColumnAt(x, z)) {
                for (int w = -HW; w <= HW; w++) {
                    int cx = x + px * w, cz = z + pz * w;
                    if (i > 0 && ny > y) {
                        rp.stairBlocks.add(new RoadPlan.Stair(new BlockPos(cx, ny, cz), ahead, true));
                        plan.addStepColumn(cx, cz);
                    } else {
                        rp.pathBlocks.add(new BlockPos(cx, ny, cz));
                        if (i > 0 && ny < y) {
                            rp.stairBlocks.add(new RoadPlan.Stair(new BlockPos(cx - sx, y, cz - sz), ahead.m_122424_(), true));
                            plan.addStepColumn(cx - sx, cz - sz);
                        }
                    }
                }
            }
            y = ny;
            reach = i;
        }
        return reach;
    }

    private static int length(RoadSegment seg) {
        return Math.max(Math.abs(seg.b.m_123341_() - seg.a.m_123341_()), Math.abs(seg.b.m_123343_() - seg.a.m_123343_()));
    }

    // ---- connectors: from a building's door to its road connection point

    /** The connector's columns: straight out of the door, then along to the connection point. */
    private static List<int[]> connectorColumns(Plot plot, WorkerStructureProvider.Chosen chosen) {
        List<int[]> out = new ArrayList<>();
        if (plot == null || plot.anchor == null || plot.roadConnect == null) return out;
        Direction f = VillageAutoBuilder.roadDirectionOf(null, plot);
        int w = chosen != null ? chosen.width : plot.builtWidth > 0 ? plot.builtWidth : plot.width;
        int d = chosen != null ? chosen.depth : plot.builtDepth > 0 ? plot.builtDepth : plot.depth;
        int half = (f.m_122429_() != 0 ? w : d) / 2;
        int x = plot.anchor.m_123341_() + f.m_122429_() * (half + 1), z = plot.anchor.m_123343_() + f.m_122431_() * (half + 1);
        int tx = plot.roadConnect.m_123341_(), tz = plot.roadConnect.m_123343_();
        while ((tx - x) * f.m_122429_() + (tz - z) * f.m_122431_() >= 0) {
            out.add(new int[] {x, z});
            if (f.m_122429_() != 0 ? x == tx : z == tz) break;
            x += f.m_122429_();
            z += f.m_122431_();
        }
        if (out.isEmpty()) return out;
        while (x != tx || z != tz) {
            if (f.m_122429_() != 0) z += Integer.signum(tz - z); else x += Integer.signum(tx - x);
            out.add(new int[] {x, z});
        }
        return out;
    }

    /** Whether a column carries road at its surface: path, planks, a stair or a slab. */
    private static boolean roadAt(ServerLevel level, int x, int z) {
        int y = RoadGround.surfaceYNoTrees(level, x, z);
        BlockState st = level.m_8055_(new BlockPos(x, y, z));
        return st.m_60713_(Blocks.f_152481_) || st.m_204336_(BlockTags.f_13090_) || st.m_60734_() instanceof StairBlock;
    }

    private static int missing(ServerLevel level, List<int[]> cols) {
        int n = 0;
        for (int[] c : cols) if (level.m_7232_(c[0] >> 4, c[1] >> 4) && !roadAt(level, c[0], c[1])) n++;
        return n;
    }

    /** Whether every column of the plot's connector carries road. */
    public static boolean connectorIntact(ServerLevel level, Plot plot, WorkerStructureProvider.Chosen chosen) {
        return missing(level, connectorColumns(plot, chosen)) == 0;
    }

    /**
     * Queues the plot's connector as road; unless {@code force}, only when some of it is missing.
     * Returns whether anything was queued.
     */
    public static boolean layConnector(ServerLevel level, CityPlan plan, Plot plot, WorkerStructureProvider.Chosen chosen, boolean force) {
        List<int[]> cols = connectorColumns(plot, chosen);
        if (cols.isEmpty() || !force && missing(level, cols) == 0) return false;
        RoadPlan rp = new RoadPlan(level, plan == null ? null : plan.center);
        for (int[] c : cols) rp.pathBlocks.add(new BlockPos(c[0], RoadGround.surfaceYNoTrees(level, c[0], c[1]), c[1]));
        RoadScheduler.enqueue(rp, RoadScheduler.Priority.HIGH);
        return true;
    }

    /** A short account of the plot's connector for the operator. */
    public static String describeConnector(ServerLevel level, Plot plot, WorkerStructureProvider.Chosen chosen) {
        if (plot.roadConnect == null) return "no road connection point";
        List<int[]> cols = connectorColumns(plot, chosen);
        if (cols.isEmpty()) return "door opens on the street at " + plot.roadConnect.m_123344_();
        int miss = missing(level, cols);
        return "connector " + cols.size() + " block(s) to " + plot.roadConnect.m_123344_() + ", "
                + (miss == 0 ? "\u00a7aintact" : "\u00a7c" + miss + " missing");
    }

    // ---- frontage queries

    /** Whether the street is level across a plot's frontage: no step at (x, z) or one block either way along (sx, sz). */
    public static boolean flatFrontage(ServerLevel level, CityPlan plan, int x, int z, int sx, int sz) {
        int y0 = RoadGround.surfaceYNoTrees(level, x, z);
        for (int k = -1; k <= 1; k++) {
            int cx = x + sx * k, cz = z + sz * k;
            if (stepAt(level, plan, cx, cz) || RoadGround.surfaceYNoTrees(level, cx, cz) != y0) return false;
        }
        return true;
    }

    /** Whether the street has a step at a column, in the plan or in the world. */
    public static boolean stepAt(ServerLevel level, CityPlan plan, int x, int z) {
        if (plan != null && plan.stepColumns.contains(CityPlan.colKey(x, z))) return true;
        int y = RoadGround.surfaceYNoTrees(level, x, z);
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_() instanceof StairBlock;
    }

    /**
     * How many blocks a street's tip at {@code tipY} must run on along (psx, psz), one step a block,
     * to meet the ground; -1 when it does not within {@code room}.
     */
    public static int rampExtension(ServerLevel level, int tx, int tz, int tipY, int psx, int psz, int room) {
        for (int k = 1; k <= room; k++) {
            int g = RoadGround.surfaceYNoTrees(level, tx + psx * k, tz + psz * k);
            if (Math.abs(g - tipY) <= k) return k;
        }
        return -1;
    }
}
