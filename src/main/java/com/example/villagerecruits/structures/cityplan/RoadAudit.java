package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.sky.SkyVillages;
import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.structures.TowerFootprint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * <p>Compares laid streets with the blocks in the world: a laid segment whose
 * road material is gone gets its laid/reach flags cleared so it is laid
 * again. Unloaded and tower-footprint columns are not sampled.</p>
 *
 * <p>The budget counts examined segments. Each plan is swept once around its
 * cursor; after that it is skipped until {@link #reset()}.</p>
 */
public final class RoadAudit {

    private RoadAudit() {}

    /** Maximum distance between samples along a segment. */
    private static final int SAMPLE_STEP = 8;
    /** Minimum sampled columns before a segment may be judged absent. */
    private static final int MIN_SAMPLES = 3;
    /** Probe range above and below the surface. */
    private static final int PROBE_UP = 1;
    private static final int PROBE_DOWN = 3;

    /**
     * Keys from segKey; a demoted segment or arm is never probed again until reset(), even after
     * it is relaid.
     */
    private static final Set<Long> DEMOTED = new HashSet<>();
    private static final Map<Long, Integer> CURSOR = new HashMap<>();
    /**
     * Slots advanced per plan over all calls; a plan that later gains segments raises n and can be
     * audited again.
     */
    private static final Map<Long, Integer> LAP = new HashMap<>();

    public static void reset() {
        DEMOTED.clear();
        CURSOR.clear();
        LAP.clear();
    }

    /**
     * Checks up to {@code budget} laid segments of one plan. Returns the
     * number of segments demoted to "not laid".
     */
    public static int auditPlan(ServerLevel level, CityPlan plan, int budget) {
        if (level == null || plan == null || plan.center == null || budget <= 0) return 0;
        if (plan.roads.isEmpty()) return 0;
        long centerKey = VillageFaction.centerKey(plan.center);
        int n = plan.roads.size();
        // LAP counts visits, skipped slots included, so one full rotation ends the audit for this
        // plan.
        if (LAP.getOrDefault(centerKey, 0) >= n) return 0; // this plan was fully audited
        int start = CURSOR.getOrDefault(centerKey, 0) % n;
        int demoted = 0;
        int examined = 0;
        int advanced = 0;
        for (int k = 0; k < n && examined < budget; k++) {
            int i = (start + k) % n;
            CURSOR.put(centerKey, i + 1);
            // Counted before the skip checks, so null, unbuilt or already demoted segments also
            // use up the lap.
            advanced++;
            RoadSegment s = plan.roads.get(i);
            if (s == null || s.a == null || s.b == null) continue;
            if (!s.built || CityPlanManager.isGhost(s)) continue;
            if (DEMOTED.contains(segKey(centerKey, i))) continue; // already demoted
            examined++;
            // A non-positive walkable length makes probeSegment fall back to the full extent
            // between the endpoints.
            if (probeSegment(level, s.a, s.b, s.walkableLen()) == Presence.ABSENT) {
                s.laidComplete = false;
                // Clearing both flags is what sends the segment back to be laid; markDirtyExternal
                // below runs once for all of them.
                s.reach = -1;
                DEMOTED.add(segKey(centerKey, i));
                demoted++;
            }
        }
        LAP.merge(centerKey, advanced, Integer::sum);
        if (demoted > 0) CityPlanManager.markDirtyExternal(level);
        return demoted;
    }

    /**
     * Checks the laid arms of a founding cross; an arm found absent gets its
     * reach reset to -1. Returns the number of demoted arms, at most
     * {@code budget}.
     */
    public static int auditCross(ServerLevel level, BlockPos center, int budget) {
        if (level == null || center == null || budget <= 0) return 0;
        if (SkyVillages.isSkyCenter(center)) return 0;
        int[] arms = FoundingCross.armsOf(center);
        if (arms == null) return 0;
        long centerKey = VillageFaction.centerKey(center);
        BlockPos[] tips = CityRoadPlanner.standaloneCrossTips(center);
        int demoted = 0;
        for (int i = 0; i < tips.length && i < arms.length && demoted < budget; i++) {
            // Cross arms use negative indices (~i) so they never collide with plan segments.
            if (arms[i] < 0 || DEMOTED.contains(segKey(centerKey, ~i))) continue;
            if (probeSegment(level, center, tips[i], arms[i]) == Presence.ABSENT) {
                arms[i] = -1;
                DEMOTED.add(segKey(centerKey, ~i));
                demoted++;
            }
        }
        if (demoted > 0) CityPlanManager.markDirtyExternal(level);
        return demoted;
    }

    private enum Presence {
        PRESENT,
        ABSENT,
        UNKNOWN
    }

    /**
     * Samples columns along the segment: any sample with road material means
     * present; enough samples without it mean absent; otherwise unknown.
     */
    private static Presence probeSegment(ServerLevel level, BlockPos a, BlockPos b, int reach) {
        int sx = Integer.signum(b.m_123341_() - a.m_123341_());
        int sz = Integer.signum(b.m_123343_() - a.m_123343_());
        // Both endpoints in one column give no direction to sample along.
        if (sx == 0 && sz == 0) return Presence.UNKNOWN;
        if (reach <= 0) reach = Math.max(Math.abs(b.m_123341_() - a.m_123341_()), Math.abs(b.m_123343_() - a.m_123343_()));

        // With reach 40 the step is min(8, 10) = 8, giving samples at 8, 16, 24, 32 and 40; with
        // reach 10 it is 2.
        int step = Math.max(2, Math.min(SAMPLE_STEP, reach / 4));
        // Ensures at least MIN_SAMPLES positions exist: reach 5 gives step 2 and fewer than 6
        // blocks, so the answer is UNKNOWN.
        if (reach < step * MIN_SAMPLES) return Presence.UNKNOWN;
        int sampled = 0;
        // Sampling starts one step out from a, so the endpoint column a is never checked.
        for (int d = step; d <= reach; d += step) {
            int sx2 = a.m_123341_() + d * sx, sz2 = a.m_123343_() + d * sz;
            if (!level.m_7232_(sx2 >> 4, sz2 >> 4)) continue; // unknown, not absent
            if (TowerFootprint.isTowerColumnAt(sx2, sz2)) continue; // tower columns are not sampled
            sampled++;
            if (hasRoadMaterial(level, sx2, sz2)) return Presence.PRESENT;
        }
        // Columns skipped as unloaded or tower never count, so a mostly skipped segment stays
        // UNKNOWN rather than ABSENT.
        if (sampled < MIN_SAMPLES) return Presence.UNKNOWN;
        return Presence.ABSENT;
    }

    private static boolean hasRoadMaterial(ServerLevel level, int x, int z) {
        int surface = RoadGround.surfaceYNoTrees(level, x, z);
        // Five blocks are scanned, from one above the surface down to three below it.
        int top = Math.min(level.m_151558_() - 1, surface + PROBE_UP);
        int bottom = Math.max(level.m_141937_(), surface - PROBE_DOWN);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = top; y >= bottom; y--) {
            BlockState st = level.m_8055_(p.m_122178_(x, y, z));
            // Stairs and fences count as road material along with the listed block and tag.
            if (st.m_60713_(Blocks.f_152481_)
                    || st.m_204336_(BlockTags.f_13090_)
                    || st.m_60734_() instanceof StairBlock
                    || st.m_60734_() instanceof FenceBlock) return true;
        }
        return false;
    }

    private static long segKey(long centerKey, int index) {
        // Each centre gets 4093 consecutive keys, so plan indices and the negative cross indices
        // stay distinct while they span fewer than 4093 values.
        return centerKey * 4093L + index;
    }
}
