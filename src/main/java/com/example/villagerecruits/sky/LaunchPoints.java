package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.LaunchPointSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

/**
 * The village's take-off squares: registered launch points and the way each one faces.
 *
 * A village takes off from the nearest pad it owns, and only while
 * {@code sky.launchMarkers} is switched on.
 *
 * Static state only.
 */
public final class LaunchPoints {

    private LaunchPoints() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** pad → facing, every pad in the world. */
    public static final Map<BlockPos, Direction> POINTS = new HashMap<>();

    /**
     * Clears every registered pad in the world. Each pad is keyed by position, not by village.
     */
    public static void reset() { POINTS.clear(); }

    /**
     * Registers a pad or overwrites one at the same position. Null level or position is ignored. A
     * null facing is stored as NORTH.
     */
    public static void add(ServerLevel level, BlockPos pos, Direction facing) {
        if (level == null || pos == null) return;
        // Loaded before the map changes, so the new pad joins the saved set and is then marked for
        // saving.
        LaunchPointSaveData.ensureLoaded(level);
        POINTS.put(pos.m_7949_(), facing == null ? Direction.NORTH : facing);
        LaunchPointSaveData.markDirty(level);
        // Logs the facing as passed in, which may be null even though NORTH was stored.
        LOGGER.info("[sky] launch point registered at {} facing {}", pos.m_123344_(), facing);
    }

    /**
     * Returns true only if a pad existed at that position. The save data is marked dirty only in
     * that case.
     */
    public static boolean remove(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        LaunchPointSaveData.ensureLoaded(level);
        boolean had = POINTS.remove(pos.m_7949_()) != null;
        if (had) LaunchPointSaveData.markDirty(level);
        return had;
    }

    /**
     * Take the BLOCK without taking the POINT. The position is held in {@link #KEEPING}
     * exactly for the length of the single {@code removeBlock} call, so a break hook can
     * ask {@link #isKeepingRecord} and leave the record alone.
     */
    public static void removeBlockKeepingRecord(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return;
        KEEPING.add(pos.m_7949_());
        // The finally block always clears the flag, even if the block removal throws. A stale
        // entry would make a later player break keep the record too.
        try {
            level.m_7471_(pos, false);
        } finally {
            KEEPING.remove(pos.m_7949_());
        }
    }

    /**
     * Synchronized because a break hook reads it while removeBlockKeepingRecord adds and removes
     * entries.
     */
    private static final java.util.Set<BlockPos> KEEPING =
            java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** Is this break happening because we took the block back, not because a player did? */
    public static boolean isKeepingRecord(BlockPos pos) {
        // A null position is never a keeping break.
        return pos != null && KEEPING.contains(pos.m_7949_());
    }

    /** Pads serving {@code center}, nearest first. */
    public static List<BlockPos> pointsOf(BlockPos center) {
        List<BlockPos> out = new ArrayList<>();
        // Always returns a list, never null. It is empty for a null center or when no pads exist.
        // This is not gated by sky.launchMarkers; of() is.
        if (center == null || POINTS.isEmpty()) return out;
        double r = VRConfig.COMMON.LANDING_PAD_VILLAGE_RANGE.get();
        // Squared once so the loop compares squared distances. A range of 64 gives 4096.
        double r2 = r * r;
        for (BlockPos p : POINTS.keySet()) {
            // Radius alone isn't ownership: a pad answers only to the village it is nearest to.
            if (p.m_123331_(center) > r2) continue;
            // Two villages whose ranges overlap do not share a pad.
            if (!LandingPads.nearestIsMine(center, p, r2)) continue;
            out.add(p);
        }
        // Nearest first, so index 0 is the pad of() hands out and describe() marks as in use.
        out.sort(java.util.Comparator.comparingDouble(pos -> pos.m_123331_(center)));
        return out;
    }

    /** The pad a village takes off from - the nearest (null when none, or when markers are off). */
    public static BlockPos of(BlockPos center) {
        // With markers off there is no take-off pad, even though the registered pads are kept.
        if (!VRConfig.COMMON.LAUNCH_MARKERS_ENABLED.get()) return null;
        List<BlockPos> l = pointsOf(center);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Which way the pad faces - the way a take-off points its nose. */
    public static Direction facingOf(BlockPos center) {
        BlockPos p = of(center);
        return p == null ? null : POINTS.get(p);
    }

    /** The pad's bearing in degrees, ready to hand to a take-off course. */
    public static Float yawOf(BlockPos center) {
        Direction d = facingOf(center);
        // Boxed Float so callers can tell no pad (null) from a real bearing.
        return d == null ? null : d.m_122435_();
    }

    /**
     * Pull down any loaded pad block while {@code sky.launchMarkers} is off.
     */
    public static void sweepIfDisabled(ServerLevel level) {
        if (level == null || VRConfig.COMMON.LAUNCH_MARKERS_ENABLED.get()) return;
        if (POINTS.isEmpty()) return;
        // Iterates a copy, so a break hook that edits POINTS cannot disturb the loop.
        for (BlockPos p : new ArrayList<>(POINTS.keySet())) {
            // Positions that fail this check are skipped and left for a later sweep. Their records
            // stay either way.
            if (!level.m_46749_(p)) continue;
            if (level.m_8055_(p).m_60713_(com.example.villagerecruits.ModBlocks.LAUNCH_MARKER.get())) {
                // Take the block, KEEP the point, so re-enabling markers still knows every pad.
                removeBlockKeepingRecord(level, p);
            }
        }
    }

    /** A readable summary of the pads serving {@code center}. */
    public static String describe(BlockPos center) {
        List<BlockPos> l = pointsOf(center);
        if (l.isEmpty()) {
            return "\u00a77launch: none - aircraft appear over the village square"
                    + (VRConfig.COMMON.LAUNCH_MARKERS_ENABLED.get() ? "" : " \u00a78(markers switched off)");
        }
        StringBuilder sb = new StringBuilder("\u00a7blaunch points: \u00a7f" + l.size());
        for (BlockPos p : l) {
            Direction d = POINTS.get(p);
            sb.append("\n  \u00a7f").append(p.m_123344_())
                    .append(" \u00a77facing ").append(d == null ? "?" : d.m_122433_());
            if (p.equals(l.get(0))) sb.append(" \u00a7a(in use)");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------- persistence

    public static long[] packedPositions() {
        // Index i of this array pairs with index i of packedFacings. Both walk the same unmodified
        // HashMap, whose keySet and values iterate in the same order.
        long[] out = new long[POINTS.size()];
        int i = 0;
        for (BlockPos p : POINTS.keySet()) out[i++] = p.m_121878_();
        return out;
    }

    public static int[] packedFacings() {
        int[] out = new int[POINTS.size()];
        int i = 0;
        // Stored as an ordinal. A null facing is written as NORTH.
        for (Direction d : POINTS.values()) out[i++] = (d == null ? Direction.NORTH : d).ordinal();
        return out;
    }

    /**
     * Replaces the whole map. Null positions leave it empty.
     */
    public static void load(long[] positions, int[] facings) {
        POINTS.clear();
        if (positions == null) return;
        Direction[] all = Direction.values();
        for (int i = 0; i < positions.length; i++) {
            // A facings array shorter than positions, or null, gives NORTH for the unmatched pads.
            int f = facings != null && i < facings.length ? facings[i] : Direction.NORTH.ordinal();
            // An ordinal outside Direction's range falls back to NORTH rather than throwing.
            if (f < 0 || f >= all.length) f = Direction.NORTH.ordinal();
            POINTS.put(BlockPos.m_122022_(positions[i]), all[f]);
        }
    }

    /**
     * Same key form SkyBridges uses for ISLETS.
     */
    public static long keyOf(BlockPos center) {
        return VillageFaction.centerKey(center);
    }
}
