package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.VillageAutoBuilder;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/**
 * <p>Checks the road connectors of built plots and re-lays the ones that are
 * no longer intact. A rotating cursor per plan spreads the work over calls;
 * plots found intact are remembered, and each plot is re-laid at most
 * {@link #MAX_RELAYS} times unless the pass is forced.</p>
 */
public final class ConnectorAudit {

    /**
     * Holds only static state; the three maps live until reset() and are shared by every plan in
     * the process.
     */
    private ConnectorAudit() {}

    private static final int MAX_RELAYS = 2;

    /**
     * Centre key to the index after the last plot visited; it may equal the plot count and is
     * wrapped on read.
     */
    private static final Map<Long, Integer> CURSOR = new HashMap<>();
    /**
     * Plot anchors packed as longs, shared across plans; an entry lets a non-forced pass skip that
     * plot until reset().
     */
    private static final Set<Long> INTACT = new HashSet<>();
    /**
     * Relay attempts per plot anchor; failed lays count too, so a plot that never lays stops being
     * retried after MAX_RELAYS.
     */
    private static final Map<Long, Integer> RELAYS = new HashMap<>();

    public static void reset() {
        CURSOR.clear();
        INTACT.clear();
        RELAYS.clear();
    }

    public static int auditPlan(ServerLevel level, CityPlan plan, int budget) {
        return auditPlan(level, plan, budget, false);
    }

    /** Examines up to {@code budget} built plots and returns how many
     *  connectors were re-laid. A non-forced pass skips plots already known
     *  intact and plots that reached the relay cap; a {@code force} pass
     *  ignores both. */
    public static int auditPlan(ServerLevel level, CityPlan plan, int budget, boolean force) {
        // These early returns leave the cursor untouched.
        if (level == null || plan == null || plan.center == null || budget <= 0) return 0;
        if (plan.plots == null || plan.plots.isEmpty()) return 0;
        CityPlanManager.refreshBuiltColumns();
        int repaired = 0;
        long centerKey = VillageFaction.centerKey(plan.center);
        int n = plan.plots.size();
        // The modulo keeps a stale cursor usable after the plot list shrinks: a stored 7 with 5
        // plots starts at index 2.
        int start = CURSOR.getOrDefault(centerKey, 0) % n;
        int examined = 0;
        // Only examined plots use budget, so one call may walk all n plots when most are skipped.
        for (int k = 0; k < n && examined < budget; k++) {
            int i = (start + k) % n;
            // The cursor moves before any skip check, so skipped plots never stall the rotation
            // and the next call resumes after this one.
            CURSOR.put(centerKey, i + 1);
            Plot plot = plan.plots.get(i);
            if (plot == null || !plot.built || plot.anchor == null || plot.roadConnect == null) continue;
            long plotKey = plot.anchor.m_121878_();
            // Only a measured footprint is trusted for the INTACT shortcut and the first
            // intactness check; unmeasured plots go straight to resolving.
            boolean measured = plot.builtWidth > 0 && plot.builtDepth > 0;
            if (!force && measured && INTACT.contains(plotKey)) continue;
            if (!force && RELAYS.getOrDefault(plotKey, 0) >= MAX_RELAYS) continue;
            // This skip and the next one come before examined++, so they cost no budget.
            if (VillageBuilderManager.buildJobLiveForSlot(level, plot.anchor)) continue; // still being built
            if (!level.m_7232_(plot.anchor.m_123341_() >> 4, plot.anchor.m_123343_() >> 4)
                    || !level.m_7232_(plot.roadConnect.m_123341_() >> 4, plot.roadConnect.m_123343_() >> 4)) continue;
            examined++;
            // The first check uses the recorded footprint, with no resolved variant.
            if (measured && CityRoadPlanner.connectorIntact(level, plot, null)) {
                INTACT.add(plotKey);
                continue;
            }
            WorkerStructureProvider.Chosen chosen = null;
            // Any failure leaves chosen null; the intact check is then skipped and the connector
            // is laid with a null variant.
            try {
                chosen = WorkerStructureProvider.resolveForRoad(level, plot.anchor,
                        plot.structureKey, VillageAutoBuilder.roadDirectionOf(plan, plot));
            } catch (Throwable e) {
                // unresolvable structure: continue without a chosen variant
            }
            // Adopt the resolved footprint when it differs from the recorded one.
            if (chosen != null && chosen.width > 0 && chosen.depth > 0
                    && (plot.builtWidth != chosen.width || plot.builtDepth != chosen.depth)) {
                plot.builtWidth = chosen.width;
                plot.builtDepth = chosen.depth;
                // Stale first, then refresh, so the intact check below sees the new footprint.
                CityPlanManager.markBuiltColumnsStale();
                CityPlanManager.refreshBuiltColumns();
                CityPlanManager.markDirtyExternal(level);
            }
            if (chosen != null && CityRoadPlanner.connectorIntact(level, plot, chosen)) {
                INTACT.add(plotKey);
                continue;
            }
            // roadBuilt is only ever set here, never cleared; a failed lay leaves it as it was.
            if (CityRoadPlanner.layConnector(level, plan, plot, chosen, true)) {
                plot.roadBuilt = true;
                repaired++;
            }
            // Every attempt counts toward the relay cap, successful or not.
            RELAYS.merge(plotKey, 1, Integer::sum);
        }
        // The plan is marked dirty once per call, not once per repaired plot.
        if (repaired > 0) CityPlanManager.markDirtyExternal(level);
        return repaired;
    }

}
