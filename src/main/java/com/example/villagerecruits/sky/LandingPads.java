package com.example.villagerecruits.sky;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.LandingPadSaveData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The landing pads laid in the world, and which village each serves. */
public final class LandingPads {

    private LandingPads() {}

    /** Every registered pad. */
    public static final Set<BlockPos> PADS = new LinkedHashSet<>();

    /** The pads whose nearest village centre is {@code center}, nearest first. */
    public static List<BlockPos> usablePadsOf(ServerLevel level, BlockPos center) {
        List<BlockPos> out = new ArrayList<>();
        if (center == null) return out;
        for (BlockPos p : PADS) {
            VillageFaction f = VillageFactionManager.getFactionOwningNearestCenter(level, p);
            if (f == null) continue;
            BlockPos best = null;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (best == null || c.m_123331_(p) < best.m_123331_(p)) best = c;
            }
            if (center.equals(best)) out.add(p);
        }
        out.sort((a, b) -> Double.compare(a.m_123331_(center), b.m_123331_(center)));
        return out;
    }

    /** The registered pads that are large (5x5) decks. */
    public static final Set<BlockPos> LARGE = new LinkedHashSet<>();

    /** Clear blocks a pad needs above its whole deck. */
    private static final int HEADROOM = 6;

    /** Pads whose block is being taken back while their record stays. */
    private static final Set<BlockPos> KEEPING = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    public static void reset() { PADS.clear(); LARGE.clear(); }

    // ---- the record ----

    public static void add(ServerLevel level, BlockPos pos, boolean large) {
        if (level == null || pos == null) return;
        LandingPadSaveData.ensureLoaded(level);
        PADS.add(pos.m_7949_());
        if (large) LARGE.add(pos.m_7949_()); else LARGE.remove(pos.m_7949_());
        LandingPadSaveData.markDirty(level);
    }

    public static boolean remove(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        LandingPadSaveData.ensureLoaded(level);
        boolean had = PADS.remove(pos.m_7949_());
        LARGE.remove(pos.m_7949_());
        if (had) LandingPadSaveData.markDirty(level);
        return had;
    }

    public static boolean isLarge(BlockPos pad) { return pad != null && LARGE.contains(pad); }

    /** Takes the block without the record, as {@link LaunchPoints#removeBlockKeepingRecord}. */
    public static void removeBlockKeepingRecord(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return;
        KEEPING.add(pos.m_7949_());
        try {
            level.m_7471_(pos, false);
        } finally {
            KEEPING.remove(pos.m_7949_());
        }
    }

    /** Whether a pad block's removal forgets its record: not while the block is being taken back. */
    public static boolean unregisterOnBlockRemoval() { return KEEPING.isEmpty(); }

    // ---- ownership ----

    /** Whether {@code center} is the village centre nearest {@code pad}, within {@code range2} (squared). */
    public static boolean nearestIsMine(BlockPos center, BlockPos pad, double range2) {
        if (center == null || pad == null) return false;
        double mine = center.m_123331_(pad);
        if (mine > range2) return false;
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c != null && !c.equals(center) && c.m_123331_(pad) < mine) return false;
            }
        }
        return true;
    }

    /** The pads serving {@code center}: within landingPadVillageRange and nearest to it, nearest first. */
    public static List<BlockPos> padsOf(BlockPos center) {
        List<BlockPos> out = new ArrayList<>();
        if (center == null) return out;
        double r = VRConfig.COMMON.LANDING_PAD_VILLAGE_RANGE.get();
        for (BlockPos p : PADS) if (nearestIsMine(center, p, r * r)) out.add(p);
        out.sort((a, b) -> Double.compare(a.m_123331_(center), b.m_123331_(center)));
        return out;
    }

    /** The pads of {@code center} as chat lines, or null when it has none. */
    public static String describe(ServerLevel level, BlockPos center) {
        List<BlockPos> l = padsOf(center);
        if (l.isEmpty()) return null;
        VillageFaction f = VillageFactionManager.getFactionOwningNearestCenter(level, center);
        StringBuilder sb = new StringBuilder("[pads] " + (f == null ? "?" : f.id) + " @ "
                + center.m_123341_() + "," + center.m_123343_() + ": " + l.size() + " pad(s)");
        for (BlockPos p : l) sb.append("\n  ").append(p.m_123344_()).append(isLarge(p) ? " 5x5" : " 3x3");
        return sb.toString();
    }

    // ---- the deck ----

    public static int headroomNeeded() { return HEADROOM; }

    /** The first block in the way above a deck of half-width {@code half} at {@code pos}, or null when the sky is open. */
    public static BlockPos obstruction(ServerLevel level, BlockPos pos, int half) {
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                for (int dy = 1; dy <= HEADROOM; dy++) {
                    BlockPos p = pos.m_7918_(dx, dy, dz);
                    if (!level.m_8055_(p).m_60795_()) return p;
                }
            }
        }
        return null;
    }

    public static boolean hasHeadroom(ServerLevel level, BlockPos pos) {
        return obstruction(level, pos, isLarge(pos) ? 2 : 1) == null;
    }

    /** The registered pad whose deck covers {@code pos} (same height, or the block under it), or null. */
    public static BlockPos padCovering(BlockPos pos) {
        if (pos == null) return null;
        for (BlockPos p : PADS) {
            int half = isLarge(p) ? 2 : 1;
            if (Math.abs(p.m_123341_() - pos.m_123341_()) <= half && Math.abs(p.m_123343_() - pos.m_123343_()) <= half
                    && (p.m_123342_() == pos.m_123342_() || p.m_123342_() == pos.m_123342_() + 1)) return p;
        }
        return null;
    }
}
