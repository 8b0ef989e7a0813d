package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.world.OfflineBuildTest;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Settles pending plot bookings once their timer has run out.
 *
 * <p>In a village a player is standing in, a booking is handed to a real
 * builder through {@link VillageBuilderManager#handOffToBuilder}. Elsewhere it
 * is placed directly through {@link VillageBuilderManager#placeAbstractBuild}
 * once its chunk is loaded. A refused placement is retried only after a
 * configurable back-off per anchor. Each pass is limited by a placement budget
 * and, when {@link OfflineBuildTest} is on, reports a census of what it saw.
 */
public final class PendingPlacementResolver {
    private PendingPlacementResolver() {}

    /**
     * Keyed by the anchor's packed block position. The value is the game tick before which that
     * anchor is not tried again. It is static, so it is shared by every level until reset() clears
     * it.
     */
    private static final Map<Long, Long> RETRY_AFTER = new HashMap<>();

    /**
     * Clearing drops every back-off, so each refused anchor is tried again on the next pass.
     */
    public static void reset() {
        RETRY_AFTER.clear();
    }

    public static void tick(net.minecraft.server.level.ServerLevel level) {
        final int interval = OfflineBuildTest.materializeInterval(VRConfig.COMMON.OFFLINE_MATERIALIZE_INTERVAL.get());
        // Runs only on ticks that are multiples of the interval. With an interval of 20 it runs at
        // ticks 0, 20 and 40.
        if ((level.m_46467_() % interval) != 0L) return;

        // A direct placement spends budget whether it succeeds or is refused. A hand-off spends it
        // only when a builder takes the booking.
        int budget = VRConfig.COMMON.OFFLINE_MATERIALIZE_PER_PASS.get();
        final long now = level.m_46467_();
        boolean dirty = false;

        // The whole walk is tallied, not just the placements, so the census
        // can say where pending bookings are held up.
        int cPending = 0, cOnline = 0, cUnfinished = 0, cUnloaded = 0, cPlaced = 0, cHanded = 0, cRefused = 0, cNoAnchor = 0;
        int cPlans = 0, cPlots = 0;
        long soonestFinish = Long.MAX_VALUE;

        for (CityPlan plan : CityPlanManager.getAll().values()) {
            if (plan == null || plan.center == null) continue;
            cPlans++;
            cPlots += plan.plots.size();
            BlockPos center = plan.center;
            // In a village a player is standing in, bookings go to a real
            // builder instead of being placed directly.
            boolean handOffHere = WorkerBuildDispatcher.playerInsideVillage(level, center);
            for (Plot plot : plan.plots) {
                if (!plot.pendingPlacement) continue;
                // A booking with no anchor can never be placed; it is only
                // counted so the census reports it.
                if (plot.anchor == null) { cNoAnchor++; continue; }
                cPending++;
                BlockPos slot = plot.anchor;

                // The hand-off path comes before the timer and chunk checks, so a booking is
                // offered to a builder even while its timer is still running.
                if (handOffHere) {
                    cOnline++;
                    if (!VillageBuilderManager.handOffToBuilder(level, plot, center, slot)) {
                        // Nobody took it: the booking stays pending for a later pass.
                        OfflineBuildTest.idle(level, center, "\u00a7cbooking STUCK\u00a77 \u2014 \u00a7f"
                            + plot.pendingKey + "\u00a77 at " + OfflineBuildTest.at(slot)
                            + " is finished but you are STANDING IN this village, so it is handed to a REAL builder to be built in front of you"
                            + " \u2014 and no builder took it (none spawned, or it is busy). The booking waits: it is paid for and cannot be lost."
                            + " \u00a78/vrbuilddiag says whether this village has a builder; builderHandoffRadius=0 makes buildings simply appear instead.");
                        continue;
                    }
                    cHanded++;
                    plot.clearPending();
                    dirty = true;
                    if (--budget <= 0) break;
                    continue;
                }

                // Not finished yet: the booking's timer has not run out.
                if (now < plot.pendingFinishTick) {
                    cUnfinished++;
                    if (plot.pendingFinishTick < soonestFinish) soonestFinish = plot.pendingFinishTick;
                    continue;
                }

                // Finished, but its chunk is not loaded: wait for it.
                if (!level.m_46749_(slot)) {
                    cUnloaded++;
                    OfflineBuildTest.idle(level, center, "\u00a77booking \u00a7f"
                        + plot.pendingKey + "\u00a77 at " + OfflineBuildTest.at(slot)
                        + " is FINISHED and waiting for its chunk to come into view distance (this is normal \u2014 walk or fly towards it)");
                    continue;
                }

                // A recently refused anchor is skipped until its back-off runs out.
                long k = slot.m_121878_();
                Long backoff = RETRY_AFTER.get(k);
                if (backoff != null && now < backoff) { cRefused++; continue; }

                // Spent before the call so that a refused attempt also uses up budget.
                budget--;
                if (VillageBuilderManager.placeAbstractBuild(level, plot, center, slot)) {
                    cPlaced++;
                    plot.clearPending();
                    // Cleared on success so a later booking at the same anchor is not delayed by
                    // an old refusal.
                    RETRY_AFTER.remove(k);
                    dirty = true;
                } else {
                    cRefused++;
                    // With now = 1000 and a retry setting of 200, this anchor is skipped until
                    // tick 1200.
                    RETRY_AFTER.put(k, now + VRConfig.COMMON.OFFLINE_MATERIALIZE_RETRY_TICKS.get());
                }
                if (budget <= 0) break;
            }
            // Leaving the outer loop too means later plans wait for a later pass. The census then
            // covers only the part walked.
            if (budget <= 0) break;
        }

        if (OfflineBuildTest.isOn()) {
            OfflineBuildTest.census(level, "walked \u00a7f" + cPlans + "\u00a77 plans / \u00a7f" + cPlots + "\u00a77 plots"
                + " \u2014 \u00a7f" + cPending + "\u00a77 pending"
                + " \u2014 \u00a7f" + cUnfinished + "\u00a77 still on their timer"
                    + (soonestFinish == Long.MAX_VALUE ? "" : " (next in " + Math.max(0L, (soonestFinish - now) / 20L) + "s)")
                + ", \u00a7f" + cOnline + "\u00a77 in a village a PLAYER IS STANDING IN (\u00a7f"
                + cHanded + "\u00a77 handed to a builder), \u00a7f" + cUnloaded + "\u00a77 finished but their chunk is not in view"
                + ", \u00a7f" + cPlaced + "\u00a77 placed, \u00a7f" + cRefused + "\u00a77 refused by placeAbstractBuild"
                + (cNoAnchor > 0 ? ", \u00a7c" + cNoAnchor + " WITH NO ANCHOR (these can never be placed and are stuck for ever)" : ""));
        }

        // The plans are marked for saving only when a booking was cleared.
        if (dirty) CityPlanManager.setDirty(level);
    }

    /**
     * Summary line for one village: pending abstract builds still on their
     * timer, and finished ones waiting to appear.
     */
    public static String describe(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos center) {
        com.example.villagerecruits.structures.cityplan.CityPlan plan =
            com.example.villagerecruits.structures.cityplan.CityPlanManager.getByCenter(center);
        if (plan == null) return "\u00a77abstract builds: \u00a78no city plan";
        long now = level.m_46467_();
        int running = 0, waiting = 0;
        StringBuilder detail = new StringBuilder();
        for (com.example.villagerecruits.structures.cityplan.Plot p : plan.plots) {
            // Every pending plot counts here, including ones with no anchor and ones held by a
            // back-off.
            if (!p.pendingPlacement) continue;
            if (now < p.pendingFinishTick) {
                running++;
                detail.append("\n  \u00a77building \u00a7f").append(p.pendingKey)
                    .append("\u00a77, ").append((p.pendingFinishTick - now) / 20).append("s left");
            } else {
                waiting++;
                detail.append("\n  \u00a77finished \u00a7f").append(p.pendingKey)
                    .append("\u00a77, waiting for its chunk to come into view");
            }
        }
        if (running == 0 && waiting == 0) return "\u00a77abstract builds: \u00a78none";
        return "\u00a77abstract builds: \u00a7f" + running + "\u00a77 building, \u00a7f"
            + waiting + "\u00a77 waiting to appear" + detail;
    }
}
