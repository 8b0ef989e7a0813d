package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.sky.SkyVillages;
import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.RoadScheduler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * <p>Tracks how far each arm of a village's founding cross has been laid and
 * finishes missing arms through {@link #heal}.</p>
 *
 * <p>{@code ARMS}: centre key → per-arm laid reach in blocks, {@code -1} =
 * not laid.</p>
 */
public final class FoundingCross {

    private FoundingCross() {}

    /**
     * Arrays stored here are live: armsOf hands them out uncopied and RoadAudit.auditCross writes
     * -1 into them directly.
     */
    public static final Map<Long, int[]> ARMS = new HashMap<>();

    /** Arm-reach array for a centre, or null when no arm was recorded. */
    public static int[] armsOf(BlockPos center) {
        return center == null ? null : ARMS.get(VillageFaction.centerKey(center));
    }

    public static final int ARMS_PER_CROSS = 4;

    /** Laid reach of a single arm, or -1. */
    public static int armReach(BlockPos center, int index) {
        int[] a = armsOf(center);
        if (a == null || index < 0 || index >= a.length) return -1;
        return a[index];
    }

    /** Records the laid reach of one arm. Ignored when the arm already
     *  reaches as far or further; otherwise marks the plans dirty. */
    public static void record(ServerLevel level, BlockPos center, int index, int reach) {
        // A reach of -1 cannot be recorded through here; lowering an arm only happens by writing
        // into the array.
        if (center == null || index < 0 || index >= ARMS_PER_CROSS || reach < 0) return;
        long key = VillageFaction.centerKey(center);
        int[] a = ARMS.get(key);
        if (a == null) {
            // A new array starts with every arm at -1, not laid.
            a = new int[ARMS_PER_CROSS];
            Arrays.fill(a, -1);
            ARMS.put(key, a);
        }
        // Reach only grows: with 40 recorded, a report of 30 is dropped and nothing is marked
        // dirty.
        if (reach <= a[index]) return;
        a[index] = reach;
        if (level != null) CityPlanManager.markDirtyExternal(level);
    }

    /** True when every recorded arm reaches at least 62 blocks. */
    public static boolean complete(BlockPos center) {
        int[] a = armsOf(center);
        // An array with any arm still at -1 fails the loop, so a cross is complete only when all
        // four arms are recorded.
        if (a == null) return false;
        for (int r : a) {
            if (r < 62) return false;
        }
        return true;
    }

    /**
     * Lays missing cross arms, at most {@code budget} of them per call.
     * Villages with a city plan, sky villages and villages with road work
     * still in progress are skipped.
     */
    public static int heal(ServerLevel level, BlockPos center, int budget) {
        if (level == null || center == null || budget <= 0) return 0;
        if (SkyVillages.isSkyCenter(center)) return 0;
        if (complete(center)) return 0;

        CityPlan founding = CityPlanManager.getByCenter(center);
        // A village with a city plan is skipped whether or not its cross arms are laid.
        if (founding != null) return 0;
        if (RoadGenScheduler.isBusyFor(center) || RoadScheduler.hasPendingFor(center)
                || RoadPlacer.isBusyFor(center)) return 0; // road work still pending
        if (!level.m_7232_(center.m_123341_() >> 4, center.m_123343_() >> 4)) return 0; // centre chunk unloaded

        // One start height is used for every arm of this call.
        int startY = CityRoadPlanner.centerRoadY(center);
        // A throwaway plan with a fixed name; nothing here registers it.
        CityPlan scratch = new CityPlan("__founding_cross_heal__", center);
        BlockPos[] tips = CityRoadPlanner.standaloneCrossTips(center);
        int healed = 0;
        // Budget counts arms that laid something, not arms tried.
        for (int i = 0; i < tips.length && healed < budget; i++) {
            int have = armReach(center, i);
            if (have >= 62) continue;
            // A partly laid arm continues only when the chunk past its end is loaded.
            if (have >= 0) {
                // Unit step along the arm: a tip due east gives sx 1, sz 0, and with have 40 the
                // check looks at x + 41.
                int sx = Integer.signum(tips[i].m_123341_() - center.m_123341_());
                int sz = Integer.signum(tips[i].m_123343_() - center.m_123343_());
                if (!level.m_7232_((center.m_123341_() + sx * (have + 1)) >> 4,
                        (center.m_123343_() + sz * (have + 1)) >> 4)) continue;
            }
            var res = new CityRoadPlanner.LayResult();
            CityRoadPlanner.layStreet(level, scratch,
                    new RoadSegment(center, tips[i], true), startY, res);
            if (res.laidAny()) {
                // Copied into effectively final locals so the callback captures this arm's values.
                int arm = i;
                int reach = res.reachFromA;
                if (res.plan != null) {
                    // Record the reach only once the queued placement has run.
                    res.plan.whenPlaced(() -> record(level, center, arm, reach));
                } else {
                    record(level, center, arm, reach);
                }
                healed++;
            }
        }
        return healed;
    }
}
