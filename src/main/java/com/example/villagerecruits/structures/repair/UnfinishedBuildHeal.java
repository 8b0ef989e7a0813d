package com.example.villagerecruits.structures.repair;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.BuildFloorY;
import com.example.villagerecruits.structures.VillageAutoBuilder;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.example.villagerecruits.world.OfflineBuildTest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Self-heal for builds that were interrupted before they were finished.
 *
 * <p>Every configured interval, and only while no build job is live for the
 * village, plots marked as built are walked round-robin. Each plot anchor is
 * checked at most once (until {@link #reset()}); a plot whose chunk isn't loaded
 * is retried later. For the first plot that has no live job of its own and whose
 * structure and ground Y can be resolved, a resume of the unfinished build is
 * requested from {@link VillageBuilderManager#resumeUnfinishedBuild}.
 */
public final class UnfinishedBuildHeal {
    private UnfinishedBuildHeal() {}

    /**
     * CHECKED is keyed by plot anchor across all villages, while CURSOR and NEXT are keyed by
     * village center.
     */
    private static final Set<Long> CHECKED = new HashSet<>();
    private static final Map<Long, Integer> CURSOR = new HashMap<>();
    private static final Map<Long, Long> NEXT = new HashMap<>();

    public static void reset() {
        CHECKED.clear();
        CURSOR.clear();
        NEXT.clear();
    }

    public static void tick(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (level == null || faction == null || center == null) return;
        if (!VRConfig.COMMON.UNFINISHED_BUILD_HEAL_ENABLED.get()) return;
        long key = VillageFaction.centerKey(center);
        long now = level.m_46467_();
        Long next = NEXT.get(key);
        if (next != null && now < next) return;
        // The next slot is booked before the plan and live-job checks, so villages with no plan or
        // a running job also wait a full interval.
        NEXT.put(key, now + VRConfig.COMMON.UNFINISHED_BUILD_HEAL_INTERVAL_TICKS.get());
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan == null || plan.plots == null || plan.plots.isEmpty()) return;
        if (VillageBuilderManager.buildJobLive(level, center)) return;
        int n = plan.plots.size();
        int start = CURSOR.getOrDefault(key, 0) % n;
        for (int i = 0; i < n; i++) {
            int idx = (start + i) % n;
            // The cursor advances before any check, so the next pass starts after this plot even
            // when this pass returns on it. The modulo above re-bounds a stale cursor if the plot
            // list shrank: cursor 7 with 5 plots starts at 2.
            CURSOR.put(key, idx + 1);
            Plot plot = plan.plots.get(idx);
            if (plot == null || !plot.built || plot.anchor == null) continue;
            // An anchor is marked checked before the attempt. A failed resolve, a missing ground Y
            // or a zero-missing resume is therefore not retried until reset().
            if (!CHECKED.add(plot.anchor.m_121878_())) continue;
            // Shifting block X and Z right by 4 gives the chunk coordinates.
            if (!level.m_7232_(plot.anchor.m_123341_() >> 4, plot.anchor.m_123343_() >> 4)) {
                // Chunk not loaded — don't mark checked, retry later.
                CHECKED.remove(plot.anchor.m_121878_());
                continue;
            }
            if (VillageBuilderManager.buildJobLiveForSlot(level, plot.anchor)) continue;
            // Re-resolve the structure for this plot facing its road.
            WorkerStructureProvider.Chosen chosen;
            try {
                chosen = WorkerStructureProvider.resolveForRoad(level, plot.anchor, plot.structureKey,
                    VillageAutoBuilder.roadDirectionOf(plan, plot));
            } catch (Throwable t) {
                continue;
            }
            if (chosen == null) continue;
            // Use the plot's stored ground Y; fall back to a live resolve at the road
            // connection only when none was stored.
            int ground = plot.builtGroundY;
            // Integer.MIN_VALUE marks a plot with no stored ground Y.
            if (ground == Integer.MIN_VALUE
                && plot.roadConnect != null && level.m_7232_(plot.roadConnect.m_123341_() >> 4, plot.roadConnect.m_123343_() >> 4)) {
                ground = BuildFloorY.resolve(level, plot.roadConnect);
            }
            if (ground == Integer.MIN_VALUE) continue;
            chosen.groundOverride = ground;
            int missing = VillageBuilderManager.resumeUnfinishedBuild(level, faction, plot.anchor, chosen,
                VRConfig.COMMON.UNFINISHED_BUILD_MIN_MISSING.get());
            if (missing > 0) {
                OfflineBuildTest.idle(level, center, "§6resuming§7 an unfinished "
                    + plot.structureKey + " at " + OfflineBuildTest.at(plot.anchor)
                    + " — §f" + missing + "§7 blocks still missing (already paid for)");
            }
            // At most one resume request is made per village per interval.
            return;
        }
    }

}
