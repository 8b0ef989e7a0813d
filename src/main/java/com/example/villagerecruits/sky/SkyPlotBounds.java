package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.VillageDemolitionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

/**
 * Keeps a floating settlement from building on air or on the ground below its island.
 *
 * <p>Plots below the island are dropped from the plan; ones already built there are handed
 * to {@link VillageDemolitionManager} (if demolition is enabled) and their production sites
 * removed. Unbuilt plots that overlap the sky works, or that hang over the island's edge,
 * are dropped as well.</p>
 */
public final class SkyPlotBounds {
    private SkyPlotBounds() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Drops every plot of a sky settlement that may not stand, and demolishes the ones
     * already built below the island.
     * @return true if the plan was changed
     */
    public static boolean prune(ServerLevel level, CityPlan plan) {
        if (level == null || plan == null || plan.center == null) return false;
        if (!SkyVillages.isSkyCenter(plan.center)) return false;
        if (plan.plots.isEmpty()) return false;

        boolean mayDemolish = VRConfig.COMMON.DEMOLITION_ENABLED.get();
        int removed = 0;
        int strays = 0;
        // collected and demolished once the plan itself has been settled
        List<int[]> demolish = new ArrayList<>();
        // These lists grow together, so entry i of each belongs to the same plot. Demolition waits
        // until the iterator is done with the plan.
        List<BlockPos> strayAnchors = new ArrayList<>();
        Iterator<Plot> it = plan.plots.iterator();
        while (it.hasNext()) {
            Plot p = it.next();
            if (p == null || p.anchor == null) continue;
            if (SkyVillages.belowIsland(plan.center, p.anchor.m_123342_())) {
                if (p.built) {
                    // a building already stands below the island: take it down
                    if (!mayDemolish) continue; // demolition disabled: the plot is kept
                    demolish.add(worksBox(p));
                    strayAnchors.add(p.anchor.m_7949_());
                    strays++;
                }
                it.remove();
                removed++;
                continue;
            }
            // built plots at island level are kept as they are
            if (p.built) continue;
            if (SkyWorks.overlaps(level, plan.center, p.anchor.m_123341_(), p.anchor.m_123343_(),
                    Math.max(p.width, p.depth) / 2)) {
                it.remove();
                removed++;
                continue;
            }
            // judge the plot by the ground under it and let go of plots hanging over the edge
            if (!level.m_46749_(p.anchor)) continue;
            if (standsOnGround(level, p)) continue;
            it.remove();
            removed++;
        }
        if (removed > 0) {
            CityPlanManager.setDirty(level);
            LOGGER.info("[sky] dropped {} plot(s) of the village at {} that hung over the edge " +
                            "({} of them already built on the ground below)",
                    removed, plan.center.m_123344_(), strays);
        }
        if (!demolish.isEmpty()) {
            VillageDemolitionManager.demolishWorks(level, plan.center, plan.factionId, demolish);
            // the production sites of the demolished buildings go with them
            for (BlockPos anchor : strayAnchors) {
                VillageProductionManager.removeSiteAt(level, anchor);
            }
            LOGGER.info("[sky] taking down {} building(s) the village at {} had put on the ground below its island",
                    demolish.size(), plan.center.m_123344_());
        }
        return removed > 0;
    }

    /**
     * The box a plot's works is inside of: its larger side plus a margin of two each way,
     * from two blocks below the anchor to twenty above it.
     */
    private static int[] worksBox(Plot p) {
        int span = Math.max(p.width, p.depth);
        // A plot with no size is boxed as if it were 9 wide. An 11×7 plot gives r = 7, which is a
        // box 15 blocks across.
        if (span <= 0) span = 9;
        int r = span / 2 + 2;
        return new int[]{p.anchor.m_123341_() - r, p.anchor.m_123342_() - 2, p.anchor.m_123343_() - r,
                p.anchor.m_123341_() + r, p.anchor.m_123342_() + 20, p.anchor.m_123343_() + r};
    }

    /**
     * True if the plot sits on something solid: the block under the anchor and under each
     * corner is probed. Unloaded probes count as solid.
     */
    private static boolean standsOnGround(ServerLevel level, Plot p) {
        // Forcing at least 1 means even a 1-wide plot probes corners one block out from the
        // anchor.
        int hw = Math.max(1, p.width / 2);
        int hd = Math.max(1, p.depth / 2);
        int[][] probes = {{0, 0}, {-hw, -hd}, {hw, -hd}, {-hw, hd}, {hw, hd}};
        for (int[] pr : probes) {
            BlockPos floor = p.anchor.m_7918_(pr[0], 0, pr[1]);
            if (!level.m_46749_(floor)) return true; // cannot see, do not throw it away
            // The block one under each probe is checked. Air under the anchor or under any corner
            // counts as hanging.
            if (level.m_8055_(floor.m_7495_()).m_60795_()) return false;
        }
        return true;
    }

    /**
     * The largest plot radius for a settlement: unbounded for ground settlements, the
     * bridge reach (at least 16) for sky settlements.
     */
    public static int maxRadius(BlockPos center) {
        if (!SkyVillages.isSkyCenter(center)) return Integer.MAX_VALUE;
        // Sky plots stay within the bridge reach, but never within less than 16.
        return Math.max(16, SkyBridges.reach());
    }
}
