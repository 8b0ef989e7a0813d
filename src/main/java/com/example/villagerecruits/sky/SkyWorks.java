package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.production.ProductionStructures;
import com.example.villagerecruits.structures.production.ProductionSubtype;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

/**
 * Space reserved by sky islets: the footprints of their buildings and the
 * bridge decks leading to them. Built lazily from {@link SkyBridges#ISLETS}
 * and cached until {@link #reset()}.
 */
public final class SkyWorks {
    private SkyWorks() {}

    /** Blocks added around half a building's side. */
    private static final int BUILDING_MARGIN = 2;

    /** Blocks added to the configured bridge width to get the deck half-width. */
    private static final int DECK_MARGIN = 1;
    /**
     * An islet's Y band runs from 8 below to 40 above its Y, both ends inclusive.
     */
    private static final int Y_BELOW = 8;
    private static final int Y_ABOVE = 40;

    /** A reserved square around a building, at its islet's Y. */
    private record Box(int minX, int minZ, int maxX, int maxZ, int y) {}
    /** A bridge deck as a segment, at the target islet's Y. */
    private record Span(int x1, int z1, int x2, int z2, int y) {}

    /**
     * null means not yet built. reset() nulls both lists, so the next query rebuilds them together
     * with the bounding box.
     */
    private static List<Box> boxes = null;
    private static List<Span> spans = null;
    private static int bbMinX, bbMinZ, bbMaxX, bbMaxZ;

    public static void reset() { boxes = null; spans = null; }

    /** True when {@code pos} lies on a bridge deck or inside a building's box. */
    public static boolean reserved(ServerLevel level, BlockPos pos) {
        // With no islets the query returns before build, so no empty cache is created.
        if (pos == null || SkyBridges.ISLETS.isEmpty()) return false;
        build(level);
        int x = pos.m_123341_(), z = pos.m_123343_(), y = pos.m_123342_();
        // Early out on the overall bounding box.
        if (x < bbMinX || x > bbMaxX || z < bbMinZ || z > bbMaxZ) return false;
        for (Box b : boxes) {
            if (!inYBand(y, b.y())) continue;
            if (x >= b.minX() && x <= b.maxX() && z >= b.minZ() && z <= b.maxZ()) return true;
        }
        // Read from config on every call, while the bounding-box pad uses the value from build
        // time until reset().
        double r = deckHalf();
        for (Span s : spans) {
            if (!inYBand(y, s.y())) continue;
            // With a bridge width of 2 the deck half-width is 3, so columns within 3.0 of the
            // segment count.
            if (distToSegment(x, z, s.x1(), s.z1(), s.x2(), s.z2()) <= r) return true;
        }
        return false;
    }

    /**
     * Does column (x,z) lie inside a building's box of a sky village? Only
     * boxes within the Y band of {@code center} count; bridge decks do not.
     */
    public static boolean insideBuilding(ServerLevel level, BlockPos center, int x, int z) {
        if (center == null || SkyBridges.ISLETS.isEmpty()) return false;
        // Only boxes count here; bridge decks are never tested.
        if (!SkyVillages.isSkyCenter(center)) return false;
        build(level);
        // The band is taken from the center's Y, not from the column.
        int y = center.m_123342_();
        for (Box b : boxes) {
            if (!inYBand(y, b.y())) continue;
            if (x >= b.minX() && x <= b.maxX() && z >= b.minZ() && z <= b.maxZ()) return true;
        }
        return false;
    }

    /**
     * Does a square footprint of half-size {@code half} at (x,z) overlap a
     * building box or a bridge deck of a sky village?
     */
    public static boolean overlaps(ServerLevel level, BlockPos center, int x, int z, int half) {
        if (center == null || SkyBridges.ISLETS.isEmpty()) return false;
        if (!SkyVillages.isSkyCenter(center)) return false;
        build(level);
        // A negative half is treated as 0, which is a single column.
        int h = Math.max(0, half);
        int y = center.m_123342_();
        for (Box b : boxes) {
            if (!inYBand(y, b.y())) continue;
            // Closed intervals, so footprints that only touch an edge count as overlapping.
            if (x + h >= b.minX() && x - h <= b.maxX()
                    && z + h >= b.minZ() && z - h <= b.maxZ()) return true;
        }
        double r = deckHalf();
        for (Span s : spans) {
            if (!inYBand(y, s.y())) continue;
            // The square is grown by the deck half-width on every side and tested against the
            // center line. Near its corners this counts decks up to r·√2 away.
            if (segmentHitsBox(s.x1(), s.z1(), s.x2(), s.z2(),
                    x - h - r, z - h - r, x + h + r, z + h + r)) return true;
        }
        return false;
    }

    /** Half-width of a bridge deck. */
    private static double deckHalf() {
        // A negative configured width counts as 0, so the half-width is at least 1.
        return Math.max(0, VRConfig.COMMON.SKY_BRIDGE_WIDTH.get()) + DECK_MARGIN;
    }

    private static boolean inYBand(int y, int surfaceY) {
        return y >= surfaceY - Y_BELOW && y <= surfaceY + Y_ABOVE;
    }

    /** Distance from (px,pz) to the segment (x1,z1)-(x2,z2). */
    private static double distToSegment(int px, int pz, int x1, int z1, int x2, int z2) {
        double vx = x2 - x1, vz = z2 - z1;
        double wx = px - x1, wz = pz - z1;
        double len2 = vx * vx + vz * vz;
        // A zero-length segment is measured as the point (x1, z1).
        double t = len2 <= 0.0 ? 0.0 : (wx * vx + wz * vz) / len2;
        // Clamping t to 0..1 measures past the ends to the nearest endpoint. For example, segment
        // (0,0)-(10,0) and point (13,4) give t = 1.3, clamped to 1, so the distance is 5.
        if (t < 0) t = 0; else if (t > 1) t = 1;
        double cx = x1 + t * vx, cz = z1 + t * vz;
        return Math.hypot(px - cx, pz - cz);
    }

    /** Does segment (ax,az)-(bx,bz) touch the box? Slab method in 2D. */
    private static boolean segmentHitsBox(double ax, double az, double bx, double bz,
                                          double minX, double minZ, double maxX, double maxZ) {
        double dx = bx - ax, dz = bz - az;
        double tMin = 0, tMax = 1;
        for (int axis = 0; axis < 2; axis++) {
            double origin = axis == 0 ? ax : az;
            double delta = axis == 0 ? dx : dz;
            double lo = axis == 0 ? minX : minZ;
            double hi = axis == 0 ? maxX : maxZ;
            // A segment parallel to this axis hits only if its fixed coordinate lies inside the
            // slab.
            if (Math.abs(delta) < 1e-9) {
                if (origin < lo || origin > hi) return false;
            } else {
                double t1 = (lo - origin) / delta, t2 = (hi - origin) / delta;
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                // [tMin, tMax] is the part of the segment inside every slab seen so far; an empty
                // interval means a miss.
                if (t1 > tMin) tMin = t1;
                if (t2 < tMax) tMax = t2;
                if (tMin > tMax) return false;
            }
        }
        return true;
    }

    private static void build(ServerLevel level) {
        // Both lists are assigned only at the end, so a non-null pair is always complete.
        if (boxes != null && spans != null) return;
        List<Box> bs = new ArrayList<>();
        List<Span> ss = new ArrayList<>();
        for (Map.Entry<Long, List<SkyBridges.Islet>> e : SkyBridges.ISLETS.entrySet()) {
            if (e.getValue() == null) continue;
            for (SkyBridges.Islet i : e.getValue()) {
                if (i == null || i.pos == null) continue;
                // A span is recorded even when the islet has no building. It runs from the islet's
                // from position to its pos, at the pos Y.
                if (i.from != null) ss.add(new Span(i.from.m_123341_(), i.from.m_123343_(),
                    i.pos.m_123341_(), i.pos.m_123343_(), i.pos.m_123342_()));
                if (i.subtype == null) continue;
                int side = sideOf(level, i);
                // An unknown or zero side reserves no box.
                if (side <= 0) continue;
                // side / 2 rounds down. For example, a side of 9 gives half = 4 + 2 = 6, a box 13
                // wide.
                int half = side / 2 + BUILDING_MARGIN;
                bs.add(new Box(i.pos.m_123341_() - half, i.pos.m_123343_() - half,
                               i.pos.m_123341_() + half, i.pos.m_123343_() + half, i.pos.m_123342_()));
            }
        }
        // Bounding box: spans padded by the deck half-width plus one block,
        // boxes by their own extent.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // With a bridge width of 2, deckHalf is 3.0 and pad is 4.
        int pad = (int) Math.ceil(deckHalf()) + 1; // round up
        for (Box b : bs) {
            minX = Math.min(minX, b.minX()); maxX = Math.max(maxX, b.maxX());
            minZ = Math.min(minZ, b.minZ()); maxZ = Math.max(maxZ, b.maxZ());
        }
        for (Span s : ss) {
            minX = Math.min(minX, Math.min(s.x1(), s.x2()) - pad); maxX = Math.max(maxX, Math.max(s.x1(), s.x2()) + pad);
            minZ = Math.min(minZ, Math.min(s.z1(), s.z2()) - pad); maxZ = Math.max(maxZ, Math.max(s.z1(), s.z2()) + pad);
        }
        // With no boxes or spans the sentinels would be left inverted, so the box collapses to
        // column (0,0).
        if (bs.isEmpty() && ss.isEmpty()) minX = minZ = maxX = maxZ = 0;
        bbMinX = minX; bbMaxX = maxX; bbMinZ = minZ; bbMaxZ = maxZ;
        boxes = bs;
        spans = ss;
    }

    /**
     * The side length a building on this islet needs, or 0 if unknown.
     *
     * <p>A tank factory uses its hangar span, falling back to the configured
     * industry island radius. Other subtypes use the larger of their
     * template's width and depth.</p>
     */
    private static int sideOf(ServerLevel level, SkyBridges.Islet islet) {
        if (ProductionSubtype.TANK_FACTORY.metaSubtype().equals(islet.subtype)) {
            // Without a level the hangar span is not looked up, and the configured radius is used.
            int span = level == null ? 0 : SkyBridges.hangarSpan(level, islet.pos);
            return span > 0 ? span
                : com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLAND_RADIUS.get();
        }
        ProductionSubtype sub = ProductionSubtype.parse(islet.subtype);
        if (sub == null) return 0;
        CompoundTag nbt = ProductionStructures.nbt(sub.structureKey);
        if (nbt == null) return 0;
        // The larger dimension makes the square box cover the template in any rotation.
        return Math.max(nbt.m_128451_("width"), nbt.m_128451_("depth"));
    }
}
