package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.data.CityPlanSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The city plans of all villages, by centre ({@link VillageFaction#centerKey}), loaded once from
 * {@link CityPlanSaveData}; and the index of the columns built plots cover.
 */
public final class CityPlanManager {

    private CityPlanManager() {}

    private static final Map<Long, CityPlan> PLANS = new LinkedHashMap<>();
    private static final Set<ServerLevel> LOADED = new HashSet<>();

    // ---- built-plot columns
    private static final Set<Long> BUILT_COLUMNS = new HashSet<>();
    private static boolean builtStale = true;

    public static Map<Long, CityPlan> getAll() { return PLANS; }

    /** The plan of the village at {@code center}, or null. */
    public static CityPlan getByCenter(BlockPos center) {
        return center == null ? null : PLANS.get(VillageFaction.centerKey(center));
    }

    public static void put(CityPlan plan) {
        if (plan == null || plan.center == null) return;
        PLANS.put(VillageFaction.centerKey(plan.center), plan);
        builtStale = true;
    }

    /** Forgets every plan and the founding crosses' arms. */
    public static void reset() {
        PLANS.clear();
        FoundingCross.ARMS.clear();
        BUILT_COLUMNS.clear();
        builtStale = true;
    }

    /** Loads the level's plans, once per level. */
    public static void ensureLoaded(ServerLevel level) {
        if (level != null && LOADED.add(level)) CityPlanSaveData.get(level);
    }

    /** Marks the plans changed, to be saved. */
    public static void markDirtyExternal(ServerLevel level) {
        if (level != null) CityPlanSaveData.get(level).m_77762_();
    }

    public static void setDirty(ServerLevel level) { markDirtyExternal(level); }

    /** A ghost segment has no length: nothing of it is laid in the world. */
    public static boolean isGhost(RoadSegment seg) {
        return seg == null || seg.a == null || seg.b == null
                || seg.a.m_123341_() == seg.b.m_123341_() && seg.a.m_123343_() == seg.b.m_123343_();
    }

    // ---- built-plot column index

    /** Adds a built plot's columns to the index. */
    public static void registerBuiltPlot(Plot plot) {
        if (plot == null || !plot.built || plot.anchor == null) return;
        int hw = (plot.builtWidth > 0 ? plot.builtWidth : plot.width) / 2;
        int hd = (plot.builtDepth > 0 ? plot.builtDepth : plot.depth) / 2;
        int h = Math.max(hw, hd);
        for (int dx = -h; dx <= h; dx++)
            for (int dz = -h; dz <= h; dz++)
                BUILT_COLUMNS.add(CityPlan.colKey(plot.anchor.m_123341_() + dx, plot.anchor.m_123343_() + dz));
    }

    public static void markBuiltColumnsStale() { builtStale = true; }

    /** Rebuilds the index from every plan when it is stale. */
    public static void refreshBuiltColumns() {
        if (!builtStale) return;
        builtStale = false;
        BUILT_COLUMNS.clear();
        for (CityPlan plan : PLANS.values()) for (Plot p : plan.plots) registerBuiltPlot(p);
    }

    /** Whether the column lies on a built plot. */
    public static boolean insideBuiltPlot(int x, int z) {
        refreshBuiltColumns();
        return BUILT_COLUMNS.contains(CityPlan.colKey(x, z));
    }

    /**
     * Whether a square of half-width {@code half} at (x, z) comes within {@code margin} of a plot
     * other than {@code self} on any plan of the village at {@code center}.
     */
    public static boolean overlapsAnyVillagePlot(String factionId, BlockPos center, Plot self, int x, int z, int half, int margin) {
        VillageFaction f = com.example.villagerecruits.faction.VillageFactionManager.getFaction(factionId);
        for (BlockPos c : com.example.villagerecruits.faction.VillageCenterCluster.centersOfVillage(f, center)) {
            CityPlan plan = getByCenter(c);
            if (plan != null && plan.overlapsOtherPlot(self, x, z, half, margin)) return true;
        }
        return false;
    }
}
