package com.example.villagerecruits.structures.cityplan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * A village's city plan: its streets (parents before their branches, indices stable) and the
 * building plots along them, with the road columns fixed as stairs or decks.
 */
public class CityPlan {
    public final String factionId;
    public final BlockPos center;
    public int targetPlotCount;
    public int plateauY;
    /** The plan's growth seed. */
    public long seed;
    public final List<RoadSegment> roads = new ArrayList<>();
    public final List<Plot> plots = new ArrayList<>();
    /** Walkway surface columns ({@link #colKey}). */
    public final Set<Long> walkColumns = new HashSet<>();
    /** Road columns laid as a stair step. */
    public final Set<Long> stepColumns = new HashSet<>();
    /** Column -> deck Y of bridges and of flattened crossings. */
    public final Map<Long, Integer> bridgeDecks = new HashMap<>();
    public final Map<Long, Integer> junctionDecks = new HashMap<>();

    public CityPlan(String factionId, BlockPos center) {
        this.factionId = factionId;
        this.center = center;
    }

    /** A column's key. */
    public static long colKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** The street a plot stands on, or null. */
    public RoadSegment roadOf(Plot plot) {
        if (plot == null || plot.streetIndex < 0 || plot.streetIndex >= roads.size()) return null;
        return roads.get(plot.streetIndex);
    }

    /** Whether a square of half-width {@code half} at (x, z) comes within {@code margin} of another plot. */
    public boolean overlapsOtherPlot(Plot self, int x, int z, int half, int margin) {
        for (Plot p : plots) {
            if (p == self || p == null || p.anchor == null) continue;
            int ph = Math.max(p.width, p.depth) / 2;
            if (Math.abs(p.anchor.m_123341_() - x) <= ph + half + margin
                    && Math.abs(p.anchor.m_123343_() - z) <= ph + half + margin) return true;
        }
        return false;
    }

    /** Whether a square of half-width {@code half} at (x, z) comes within {@code margin} of a street's carriageway. */
    public boolean overlapsRoad(int x, int z, int half, int margin) {
        int reach = half + margin + 1; // carriageway half-width 1
        for (RoadSegment s : roads) {
            if (s == null || s.a == null || s.b == null) continue;
            int minX = Math.min(s.a.m_123341_(), s.b.m_123341_()), maxX = Math.max(s.a.m_123341_(), s.b.m_123341_());
            int minZ = Math.min(s.a.m_123343_(), s.b.m_123343_()), maxZ = Math.max(s.a.m_123343_(), s.b.m_123343_());
            if (x + reach >= minX && x - reach <= maxX && z + reach >= minZ && z - reach <= maxZ) return true;
        }
        return false;
    }

    /** Marks a column as a stair step; true when that changed the plan. */
    public boolean addStepColumn(int x, int z) { return stepColumns.add(colKey(x, z)); }

    /** Unmarks a stair-step column; true when that changed the plan. */
    public boolean removeStepColumn(int x, int z) { return stepColumns.remove(colKey(x, z)); }

    /** Records a flattened crossing's deck Y at a column; true when that changed the plan. */
    public boolean recordJunctionDeck(int x, int z, int y) {
        Integer old = junctionDecks.put(colKey(x, z), y);
        return old == null || old != y;
    }
}
