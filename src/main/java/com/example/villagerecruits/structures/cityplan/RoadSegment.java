package com.example.villagerecruits.structures.cityplan;

import java.util.Arrays;

import net.minecraft.core.BlockPos;

/** A planned road segment from {@code a} to {@code b} within a {@link CityPlan}. */
public class RoadSegment {
    public BlockPos a, b;
    public boolean primary, built, laidComplete;
    public boolean placePending;

    /** Measured walkable reach, or -1 while never measured. */
    public int reach = -1;

    public int walkableLen() {
        // A measured reach wins; otherwise the full length, once the segment is completely laid.
        if (reach >= 0) return reach;
        if (a == null || b == null) return 0;
        // Unlaid, unmeasured segments report 0, which leaves no room for frontage slides.
        if (!laidComplete) return 0;
        // Length on the longer axis. For example, a at (0,0) and b at (3,10) gives 10.
        return Math.max(Math.abs(b.m_123341_() - a.m_123341_()), Math.abs(b.m_123343_() - a.m_123343_()));
    }

    /** Index of the parent segment in the plan's roads, or -1 for none. */
    public int parentIndex = -1;

    /** How far this segment has been translated from its planned position. */
    public int slideX, slideZ;

    /** Blocks added to the tip beyond the planned end. */
    public int tipExtend;

    /**
     * The laid y of each step, indexed by step along the line from {@code a};
     * {@link Integer#MIN_VALUE} where nothing was declared.
     */
    public int[] laidY;

    /** The declared column of step {@code i}, or {@link Integer#MIN_VALUE}. */
    public int declaredY(int i) { return laidY == null || i < 0 || i >= laidY.length ? Integer.MIN_VALUE : laidY[i]; }

    /** Record step {@code i} at {@code y}, growing the array as needed. */
    public void declareY(int i, int y) {
        // A negative index is ignored, and so is the sentinel, so "undeclared" is never stored as
        // a height.
        if (i < 0 || y == Integer.MIN_VALUE) return;
        if (laidY == null || laidY.length <= i) {
            // The array grows to exactly i+1. New slots read as undeclared.
            int[] g = new int[i + 1];
            Arrays.fill(g, Integer.MIN_VALUE);
            if (laidY != null) System.arraycopy(laidY, 0, g, 0, laidY.length);
            laidY = g;
        }
        laidY[i] = y;
    }

    /** {@code a} before any slide. */
    public BlockPos plannedA() {
        // slideX and slideZ hold only translations, never tip extension.
        return a == null ? null : a.m_7918_(-slideX, 0, -slideZ);
    }

    /** {@code b} before any slide or tip extension. */
    public BlockPos plannedB() {
        if (b == null) return null;
        int ex = 0, ez = 0;
        if (tipExtend != 0 && a != null) {
            // Translations move a and b equally, so the a-to-b direction still shows which way the
            // tip was extended.
            ex = Integer.signum(b.m_123341_() - a.m_123341_()) * tipExtend;
            ez = Integer.signum(b.m_123343_() - a.m_123343_()) * tipExtend;
        }
        return b.m_7918_(-slideX - ex, 0, -slideZ - ez);
    }

    public RoadSegment() {}

    public RoadSegment(BlockPos a, BlockPos b, boolean primary) {
        this.a = a;
        this.b = b;
        this.primary = primary;
    }
}
