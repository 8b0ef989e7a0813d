package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.TerrainOracle;
import com.example.villagerecruits.util.VRWorldBorder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Keeps plot frontages and road grafts on flat ground.
 *
 * <p>A plot whose frontage is not {@link CityRoadPlanner#flatFrontage} is slid along its street until
 * it is, provided the moved plot does not overlap another plot or a road and stays inside the world
 * border; if no candidate qualifies the plot is dropped. A branch whose graft onto its parent is not
 * clear is slid along the parent together with its whole subtree, or the parent's tip is extended
 * as a ramp.
 */
public final class RoadFrontage {

    private RoadFrontage() {}

    /** What the repair did. */
    public enum Result { OK, MOVED, DROP }

    /** How far to slide before giving up. */
    private static int slideMax() {
        return VRConfig.COMMON.ROAD_STEP_FRONTAGE_SLIDE.get();
    }

    /**
     * Slides {@code plot} along its street until its frontage is flat. A plot without a usable road
     * is left untouched.
     */
    public static Result ensureFlat(ServerLevel level, CityPlan plan, Plot plot) {
        // A missing plan, plot, road link or anchor means there is nothing to repair, so the plot
        // is reported OK and left unchanged.
        if (plan == null || plot == null || plot.roadConnect == null || plot.anchor == null) return Result.OK;
        RoadSegment seg = plan.roadOf(plot);
        if (seg == null || seg.a == null || seg.b == null) return Result.OK;
        int sx = Integer.signum(seg.b.m_123341_() - seg.a.m_123341_());
        int sz = Integer.signum(seg.b.m_123343_() - seg.a.m_123343_());
        // A segment whose ends coincide has no direction to slide along.
        if (sx == 0 && sz == 0) return Result.OK;

        int rcx = plot.roadConnect.m_123341_(), rcz = plot.roadConnect.m_123343_();
        if (CityRoadPlanner.flatFrontage(level, plan, rcx, rcz, sx, sz)) return Result.OK;

        // Overlap and border checks use a square that covers the larger side. For example, width 7
        // and depth 9 give half 4.
        int half = Math.max(plot.width, plot.depth) / 2;
        int len = Math.max(Math.abs(seg.b.m_123341_() - seg.a.m_123341_()),
                Math.abs(seg.b.m_123343_() - seg.a.m_123343_()));
        // Candidates are limited to the walkable part of the street, never beyond its length. A
        // segment that is unmeasured and not completely laid gives 0 here, so no candidate
        // qualifies and the plot stays OK.
        int reach = Math.min(len, Math.max(0, seg.walkableLen()));

        // Undo the plot's own slide relative to its street before searching.
        int ownX = plot.slideX - seg.slideX, ownZ = plot.slideZ - seg.slideZ;
        // The search starts where the street alone would put the plot. For example, a street slide
        // of 2 and a plot slide of 5 give an own slide of 3, so the search starts 3 blocks back.
        int ox = rcx - ownX, oz = rcz - ownZ, oax = plot.anchor.m_123341_() - ownX, oaz = plot.anchor.m_123343_() - ownZ;
        // How many steps from seg.a the unslid frontage lies, counted on the longer axis.
        int base = Math.max(Math.abs(ox - seg.a.m_123341_()), Math.abs(oz - seg.a.m_123343_()));

        int max = slideMax(), examined = 0;
        // Nearest offsets come first, and +d is tried before -d, so the smallest qualifying move
        // wins. On a tie the move toward b wins.
        for (int d = 1; d <= max; d++) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                int step = base + d * sign;
                // The new frontage must lie strictly inside the walkable stretch, on neither end.
                if (step < 1 || step > reach - 1) continue;
                // Only candidates that fall in range are counted, so a street with no room to
                // slide yields OK rather than DROP.
                examined++;
                int nx = ox + sx * d * sign, nz = oz + sz * d * sign;
                if (!CityRoadPlanner.flatFrontage(level, plan, nx, nz, sx, sz)) continue;
                int ax = oax + sx * d * sign, az = oaz + sz * d * sign;
                if (plan.overlapsOtherPlot(plot, ax, az, half, 2)) continue;
                if (plan.overlapsRoad(ax, az, half, 2)) continue;
                if (!VRWorldBorder.areaInside(level, ax, az, half)) continue;
                // Only the horizontal position moves. The road and anchor heights are kept.
                plot.roadConnect = new BlockPos(nx, plot.roadConnect.m_123342_(), nz);
                plot.anchor = new BlockPos(ax, plot.anchor.m_123342_(), az);
                // The own slide is replaced by the new offset, not added to it, because the search
                // started from the unslid position.
                plot.slideX = seg.slideX + sx * d * sign;
                plot.slideZ = seg.slideZ + sz * d * sign;
                return Result.MOVED;
            }
        }
        // DROP only when at least one in-range position was tried and every one failed.
        return examined > 0 ? Result.DROP : Result.OK;
    }

    /**
     * Slides the whole subtree of {@code seg} along its parent until the graft point is clear. Nothing
     * is moved once any part of the subtree is built. Returns false only when no clear position was
     * found.
     */
    public static boolean ensureFlatGraft(ServerLevel level, CityPlan plan, RoadSegment seg) {
        // Malformed segments and segments without a parent count as clear. Only a failed search
        // returns false.
        if (plan == null || seg == null || seg.a == null || seg.b == null
                || seg.parentIndex < 0 || seg.parentIndex >= plan.roads.size()) return true;
        RoadSegment parent = plan.roads.get(seg.parentIndex);
        if (parent == null || parent.a == null || parent.b == null) return true;

        int psx = Integer.signum(parent.b.m_123341_() - parent.a.m_123341_());
        int psz = Integer.signum(parent.b.m_123343_() - parent.a.m_123343_());
        if (psx == 0 && psz == 0) return true;
        int bsx = Integer.signum(seg.b.m_123341_() - seg.a.m_123341_());
        // The branch direction may be zero, in which case only the frontage is checked.
        int bsz = Integer.signum(seg.b.m_123343_() - seg.a.m_123343_());

        // Already clear where it is.
        if (graftClear(level, plan, seg.a.m_123341_(), seg.a.m_123343_(), psx, psz, bsx, bsz)) return true;
        List<Integer> subtree = subtreeOf(plan, seg);
        // A subtree with anything built stays where it is.
        if (anythingBuilt(plan, subtree)) return true;
        int plen = Math.max(Math.abs(parent.b.m_123341_() - parent.a.m_123341_()),
                Math.abs(parent.b.m_123343_() - parent.a.m_123343_()));
        // How far along the parent the graft sits, measured from parent.a.
        int base = Math.max(Math.abs(seg.a.m_123341_() - parent.a.m_123341_()),
                Math.abs(seg.a.m_123343_() - parent.a.m_123343_()));
        int max = slideMax();
        for (int d = 1; d <= max; d++) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                int step = base + d * sign;
                // Unlike plots, a graft may land on either end of the parent, from 0 to plen
                // inclusive.
                if (step < 0 || step > plen) continue;
                int nx = seg.a.m_123341_() + psx * d * sign, nz = seg.a.m_123343_() + psz * d * sign;
                if (!graftClear(level, plan, nx, nz, psx, psz, bsx, bsz)) continue;
                // The whole subtree moves by the same offset, so children stay attached and the
                // graft stays on the parent's line.
                translate(plan, subtree, psx * d * sign, psz * d * sign);
                return true;
            }
        }
        return false;
    }

    /**
     * Extends the built parent's tip as a ramp and moves {@code seg}'s unbuilt subtree onto the new
     * stretch. Refuses when the extension budget is spent, when the graft is too far from the parent's
     * tip, or when any of the subtree is built. Returns the parent when it was extended, else null.
     */
    public static RoadSegment extendRampForGraft(ServerLevel level, CityPlan plan, RoadSegment seg) {
        int max = VRConfig.COMMON.ROAD_RAMP_EXTEND_MAX.get();
        // A configured maximum of zero or less disables ramp extension.
        if (max <= 0) return null;
        if (plan == null || seg == null || seg.a == null
                || seg.parentIndex < 0 || seg.parentIndex >= plan.roads.size()) return null;
        RoadSegment parent = plan.roads.get(seg.parentIndex);
        if (parent == null || parent.a == null || parent.b == null || !parent.built) return null;

        int psx = Integer.signum(parent.b.m_123341_() - parent.a.m_123341_());
        int psz = Integer.signum(parent.b.m_123343_() - parent.a.m_123343_());
        if (psx == 0 && psz == 0) return null;
        // tipExtend accumulates across calls, so the budget is shared. For example, a maximum of 6
        // with 4 already used leaves room 2.
        int room = max - parent.tipExtend;
        if (room <= 0) return null;
        // The graft must lie near the parent's tip.
        int fromTip = Math.max(Math.abs(parent.b.m_123341_() - seg.a.m_123341_()),
                Math.abs(parent.b.m_123343_() - seg.a.m_123343_()));
        // The graft must be within slideMax() + 5 of the tip, counted on the longer axis.
        if (fromTip > slideMax() + 5) return null;

        List<Integer> subtree = subtreeOf(plan, seg);
        if (anythingBuilt(plan, subtree)) return null;

        int tx = parent.b.m_123341_(), tz = parent.b.m_123343_();
        int tipY = TerrainOracle.groundY(level, tx, tz);
        // A tip height of Integer.MIN_VALUE is treated as no ground.
        if (tipY == Integer.MIN_VALUE) return null;

        int ext = CityRoadPlanner.rampExtension(level, tx, tz, tipY, psx, psz, room);
        if (ext <= 0) return null;
        // Graft two blocks short of the new tip, but at least one block past the old one.
        int graft = Math.max(1, ext - 2);
        // The offset is taken from the old tip, so it must be computed before parent.b moves.
        int dx = tx + psx * graft - seg.a.m_123341_(), dz = tz + psz * graft - seg.a.m_123343_();

        // The tip extension moves only b and is tracked in tipExtend, not in the slide, so
        // plannedB can undo it separately.
        parent.b = parent.b.m_7918_(psx * ext, 0, psz * ext);
        parent.tipExtend += ext;
        // Clearing this makes walkableLen fall back to the measured reach, or 0 when none is
        // measured.
        parent.laidComplete = false;
        translate(plan, subtree, dx, dz);
        return parent;
    }

    /**
     * Whether a graft at {@code (ax,az)} on a parent running along {@code psx,psz} has a flat frontage
     * and no step in the first three blocks of the branch, across the branch's width.
     */
    private static boolean graftClear(ServerLevel level, CityPlan plan, int ax, int az, int psx, int psz,
                                      int bsx, int bsz) {
        if (!CityRoadPlanner.flatFrontage(level, plan, ax, az, psx, psz)) return false;
        // With no branch direction, only the frontage is checked.
        if (bsx == 0 && bsz == 0) return true;
        for (int k = 1; k <= 3; k++) {
            for (int w = -1; w <= 1; w++) {
                // k runs three blocks down the branch. Offsets along the parent span the branch's
                // three-block width.
                int cx = ax + bsx * k + psx * w, cz = az + bsz * k + psz * w;
                if (CityRoadPlanner.stepAt(level, plan, cx, cz)) return false;
            }
        }
        return true;
    }

    /** {@code seg} and every segment descending from it. */
    static List<Integer> subtreeOf(CityPlan plan, RoadSegment seg) {
        List<Integer> out = new ArrayList<>();
        // RoadSegment does not override equals, so this finds the segment by identity. A segment
        // not in the plan gives an empty subtree.
        int root = plan.roads.indexOf(seg);
        if (root < 0) return out;
        out.add(root);
        // Up-links always point to an earlier index, so one forward pass closes over the subtree.
        for (int i = root + 1; i < plan.roads.size(); i++) {
            RoadSegment s = plan.roads.get(i);
            if (s != null && out.contains(s.parentIndex)) out.add(i);
        }
        return out;
    }

    /**
     * True when any segment of the subtree, or any plot on one of its streets, is built.
     */
    private static boolean anythingBuilt(CityPlan plan, List<Integer> subtree) {
        for (int idx : subtree) {
            RoadSegment s = plan.roads.get(idx);
            if (s != null && s.built) return true;
        }
        for (Plot p : plan.plots) if (p.built && subtree.contains(p.streetIndex)) return true;
        return false;
    }

    /**
     * Shift every segment of a subtree and every plot on it by {@code (dx,dz)}, tracking the shift in
     * their slide offsets. Plot widths and depths are untouched.
     */
    private static void translate(CityPlan plan, List<Integer> subtree, int dx, int dz) {
        // Only horizontal positions shift. Heights and laidY are untouched.
        for (int idx : subtree) {
            RoadSegment s = plan.roads.get(idx);
            if (s == null) continue;
            if (s.a != null) s.a = s.a.m_7918_(dx, 0, dz);
            if (s.b != null) s.b = s.b.m_7918_(dx, 0, dz);
            s.slideX += dx;
            s.slideZ += dz;
        }
        for (Plot p : plan.plots) {
            if (!subtree.contains(p.streetIndex)) continue;
            if (p.anchor != null) p.anchor = p.anchor.m_7918_(dx, 0, dz);
            if (p.roadConnect != null) p.roadConnect = p.roadConnect.m_7918_(dx, 0, dz);
            p.slideX += dx;
            p.slideZ += dz;
        }
    }

    /** Removes every unbuilt plot along {@code seg}'s whole subtree and returns how many were removed. */
    public static int dropPlotsOf(CityPlan plan, RoadSegment seg) {
        List<Integer> subtree = subtreeOf(plan, seg);
        // A segment not in the plan removes nothing.
        if (subtree.isEmpty()) return 0;
        int before = plan.plots.size();
        plan.plots.removeIf(p -> !p.built && subtree.contains(p.streetIndex));
        return before - plan.plots.size();
    }
}
