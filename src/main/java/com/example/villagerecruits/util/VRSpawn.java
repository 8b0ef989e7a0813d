/*
 * Finds positions where a body two blocks tall can stand or fit, for deploying bodies, placing
 * village arrivals and spreading a party. Searches sample columns in rings or at random offsets
 * around a centre and skip columns whose chunk is not loaded. Each candidate goes through
 * isStandable, which needs empty collision and no fluid at feet and head, plus a sturdy, dry top
 * face below. With the surface requirement it also rejects spots under a tower or buried more than
 * SURFACE_DEPTH_TOLERANCE blocks below the median local surface. The deploy and arrival searches
 * end in firstBodyClearAtOrAbove, which never returns null.
 */
package com.example.villagerecruits.util;

import com.example.villagerecruits.sky.SkyLanding;
import com.example.villagerecruits.structures.TowerFootprint;
import com.mojang.logging.LogUtils;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public final class VRSpawn {

    /**
     * Half-height of the band spotNearHeight scans around a target Y by default: 8 means up to 17
     * heights, centre first.
     */
    private static final int VERTICAL_SEARCH     = 8;
    private static final int LAND_SEARCH_RADIUS  = 48;
    private static final int LAND_SEARCH_STEP    = 6;
    /**
     * Cap on columns tried per ring in searchOutward; every ring still gets at least 8.
     */
    private static final int LAND_SEARCH_MAX_SAMPLES_PER_RING = 16;

    private static final int PARTY_VERTICAL_BAND = 3;

    /**
     * How far a spot's feet may sit below the median local surface before isBuried rejects it.
     */
    public static final int SURFACE_DEPTH_TOLERANCE = 5;
    private static final int SURFACE_PROBE_OFFSET       = 2;

    @FunctionalInterface
    public interface ColumnResolver {
        /**
         * Returns a spot in column x,z, or null so searchOutward moves on to the next sample.
         */
        BlockPos resolve(int x, int z);
    }

    private VRSpawn() {}

    /**
     * Tries the centre column, then rings every LAND_SEARCH_STEP blocks out to maxRadius, and
     * returns the first non-null resolver result. Columns in unloaded chunks are skipped without
     * calling the resolver. Null means nothing was found, as when maxRadius is below the step and
     * the centre fails.
     */
    public static BlockPos searchOutward(ServerLevel level, int cx, int cz,
                                         int maxRadius, ColumnResolver resolver) {
        if (level == null || resolver == null) return null;

        if (level.m_7232_(cx >> 4, cz >> 4)) {
            BlockPos here = resolver.resolve(cx, cz);
            if (here != null) return here;
        }
        for (int r = LAND_SEARCH_STEP; r <= maxRadius; r += LAND_SEARCH_STEP) {
            // About one sample per step of circumference, clamped to 8..16: r=6 gives
            // round(6.28)=6, raised to 8; r=12 gives 13; r=18 gives 19, cut to 16.
            int samples = Math.min(LAND_SEARCH_MAX_SAMPLES_PER_RING,
                    Math.max(8, (int) Math.round(2.0D * Math.PI * r / LAND_SEARCH_STEP)));
            for (int i = 0; i < samples; i++) {
                double a = 2.0D * Math.PI * i / samples;
                int x = cx + (int) Math.round(Math.cos(a) * r);
                int z = cz + (int) Math.round(Math.sin(a) * r);
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                BlockPos spot = resolver.resolve(x, z);
                if (spot != null) return spot;
            }
        }
        return null;
    }

    /**
     * Nearest ground spot within 48 blocks horizontally, each column searched 8 blocks above and
     * below centerY with the full surface checks.
     */
    public static BlockPos landSpotNear(ServerLevel level, int x, int centerY, int z) {
        return searchOutward(level, x, z, LAND_SEARCH_RADIUS,
                (px, pz) -> groundSpotNearHeight(level, px, centerY, pz));
    }

    /**
     * True if the column's surface block holds a fluid.
     */
    public static boolean surfaceIsWater(ServerLevel level, int x, int z) {
        if (level == null || !level.m_7232_(x >> 4, z >> 4)) return false;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The heightmap gives the first Y above the top blocking block, so y - 1 is the surface
        // block itself.
        return isWet(level, new BlockPos(x, y - 1, z));
    }

    /**
     * Fraction of the loaded sampled columns within {@code radius} whose surface is land (0..1),
     * or -1 when nothing could be sampled.
     */
    public static double landFraction(ServerLevel level, int cx, int cz, int radius) {
        if (level == null || radius <= 0) return -1;
        int land = 0, known = 0;
        // Samples the centre once plus 8 compass points at half radius and 8 at full radius, up to
        // 17 columns; radius 10 gives rings at 0, 5 and 10 blocks.
        for (int ring = 0; ring <= 2; ring++) {
            int r = ring * radius / 2;
            int dirs = ring == 0 ? 1 : 8;
            for (int i = 0; i < dirs; i++) {
                double a = 2.0D * Math.PI * i / dirs;
                int x = cx + (int) Math.round(Math.cos(a) * r);
                int z = cz + (int) Math.round(Math.sin(a) * r);
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                known++;
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                if (!isWet(level, new BlockPos(x, y - 1, z))) land++;
            }
        }
        // Unloaded columns count neither way, so 3 land columns out of 4 loaded gives 0.75,
        // however many were skipped.
        return known == 0 ? -1 : (double) land / known;
    }

    /**
     * The spot a summoned body deploys to: a sky spot from {@link SkyLanding} if it offers one, otherwise the
     * nearest walkable land around the point at {@code angle}/{@code radius} from {@code center}, otherwise
     * the first clear spot above the surface at that point.
     */
    public static BlockPos deploySpotAround(ServerLevel level, BlockPos center, double radius, double angle) {
        BlockPos sky = SkyLanding.deploySpot(level, center, angle);
        if (sky != null) return sky;
        // Target column at angle radians and radius blocks from center, rounded to whole blocks.
        int tx = center.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
        int tz = center.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
        BlockPos spot = landSpotNear(level, tx, center.m_123342_(), tz);
        if (spot != null) return spot;
        // Last resort: an open spot at the target column over whatever is there.
        int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
        // Only collision at feet and head is checked here, so the result may sit in water.
        return firstBodyClearAtOrAbove(level, tx, groundY, tz);
    }

    /**
     * Ground spot in column x,z within VERTICAL_SEARCH blocks of centerY, with the tower and
     * burial checks.
     */
    public static BlockPos groundSpotNearHeight(ServerLevel level, int x, int centerY, int z) {
        return groundSpotNearHeight(level, x, centerY, z, VERTICAL_SEARCH);
    }

    /**
     * {@link #groundSpotNearHeight(ServerLevel, int, int, int)} with a caller-chosen vertical search band.
     */
    public static BlockPos groundSpotNearHeight(ServerLevel level, int x, int centerY, int z,
                                                int verticalSearch) {
        return spotNearHeight(level, x, centerY, z, verticalSearch, true);
    }

    /**
     * Same search without the surface checks, so spots under a tower or deep below the surface are
     * allowed.
     */
    public static BlockPos enclosedSpotNearHeight(ServerLevel level, int x, int centerY, int z) {
        return spotNearHeight(level, x, centerY, z, VERTICAL_SEARCH, false);
    }

    private static BlockPos spotNearHeight(ServerLevel level, int x, int centerY, int z,
                                           int verticalSearch, boolean requireSurface) {
        for (int dy = 0; dy <= Math.max(0, verticalSearch); dy++) {
            // The order is centerY, then one below, one above, two below and so on, so the nearest
            // height wins and a tie goes to the lower one.
            for (int sign : (dy == 0 ? new int[]{0} : new int[]{-1, 1})) {
                BlockPos feet = new BlockPos(x, centerY + dy * sign, z);
                if (isStandable(level, feet, requireSurface)) return feet;
            }
        }
        return null;
    }

    private static final int BODY_SPOT_ATTEMPTS = 12;

    private static final int BODY_SPOT_DOWN = 8;
    private static final int BODY_SPOT_UP   = 3;

    /**
     * Twelve random columns 4 to 12 blocks from center, each scanned downward first by
     * standableNearHeight. A null level or center returns center unchanged.
     */
    public static BlockPos villageBodySpot(ServerLevel level, BlockPos center) {
        if (level == null || center == null) return center;
        for (int attempt = 0; attempt < BODY_SPOT_ATTEMPTS; attempt++) {
            double angle  = level.f_46441_.m_188500_() * 2.0D * Math.PI;
            double radius = 4.0D + level.f_46441_.m_188500_() * 8.0D;
            int tx = center.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int tz = center.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
            BlockPos spot = standableNearHeight(level, tx, center.m_123342_(), tz);
            if (spot != null) return spot;
        }
        // Fallback: nearest land around a point 7-9 blocks from the core, else the shared deploy spot there.
        double angle  = level.f_46441_.m_188500_() * 2.0D * Math.PI;
        double radius = 7.0D + level.f_46441_.m_188500_() * 2.0D;
        int fx = center.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
        int fz = center.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
        BlockPos land = landSpotNear(level, fx, center.m_123342_(), fz);
        // With radius 0 and angle 0, deploySpotAround targets the fallback column itself, after
        // first asking SkyLanding.
        return land != null ? land : deploySpotAround(level, new BlockPos(fx, center.m_123342_(), fz), 0.0D, 0.0D);
    }

    /**
     * Prefers any height at or below centerY over any above, unlike the alternating order of
     * spotNearHeight. Returns null if none of the 12 heights works.
     */
    public static BlockPos standableNearHeight(ServerLevel level, int x, int centerY, int z) {
        for (int dy = 0; dy <= BODY_SPOT_DOWN; dy++) {
            BlockPos feet = new BlockPos(x, centerY - dy, z);
            if (isStandable(level, feet)) return feet;
        }
        for (int dy = 1; dy <= BODY_SPOT_UP; dy++) {
            BlockPos feet = new BlockPos(x, centerY + dy, z);
            if (isStandable(level, feet)) return feet;
        }
        return null;
    }

    /**
     * Spot for party member index around anchor. An index of 0 or below, or a null level, returns
     * anchor unchanged.
     */
    public static BlockPos partySpot(ServerLevel level, BlockPos anchor, int index, double spread) {
        if (anchor == null) return null;
        if (level == null || index <= 0) return anchor;
        double maxR = Math.max(1.0D, spread);
        for (int attempt = 0; attempt < 4; attempt++) {
            // Each retry shifts k by 7, giving a new radius and bearing: index 1 tries k=1, 8, 15,
            // 22.
            int k = index + attempt * 7;
            // Radius grows with the square root of k mod 24, from 1 up to just under 1 + spread.
            // With spread 4, k=1 gives about 1.82, while k=24 wraps back to 1.
            double r = 1.0D + maxR * Math.sqrt((k % 24) / 24.0D);
            // Each step of k turns a further 2.39996 radians, so successive indices fall on
            // different bearings instead of one line.
            double a = k * 2.39996D;
            int x = anchor.m_123341_() + (int) Math.round(Math.cos(a) * r);
            int z = anchor.m_123343_() + (int) Math.round(Math.sin(a) * r);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            // Searches only 3 blocks up or down from the anchor height, keeping members near the
            // anchor's level.
            BlockPos spot = groundSpotNearHeight(level, x, anchor.m_123342_(), z, PARTY_VERTICAL_BAND);
            if (spot != null) return spot;
        }
        // After four misses the member shares the anchor.
        return anchor;
    }

    public static BlockPos villageArrivalSpot(ServerLevel level, BlockPos center) {
        if (level == null || center == null) return center;

        // Scans start one block above the ground height TowerFootprint gives for center.
        int baseY = TowerFootprint.groundY(center) + 1;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = (center.m_123341_() >> 4) + dx;
                int cz = (center.m_123343_() >> 4) + dz;
                // Requests the 3x3 chunks around center so the scans below, which skip unloaded
                // chunks, have columns to test.
                if (!level.m_7232_(cx, cz)) level.m_6325_(cx, cz);
            }
        }

        // The first pass tests each column at baseY. The second re-centres each column on its
        // median local surface and skips tower columns.
        BlockPos spot = ringScan(level, center, baseY, false);
        if (spot != null) return spot;
        spot = ringScan(level, center, baseY, true);
        if (spot != null) return spot;

        // The shared deploy-spot helper: a sky landing if available, otherwise land nearby, otherwise
        // firstBodyClearAtOrAbove over the actual surface.
        BlockPos spiral = deploySpotAround(level, new BlockPos(center.m_123341_(), baseY, center.m_123343_()), 0.0D, 0.0D);
        if (spiral != null) return spiral;

        // Last resort, logged: the first clear spot above the higher of baseY and the surface.
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                center.m_123341_(), center.m_123343_());
        BlockPos last = firstBodyClearAtOrAbove(level, center.m_123341_(), Math.max(baseY, surfaceY),
                center.m_123343_());
        LogUtils.getLogger().warn(
            "[VillageRecruits] villageArrivalSpot fell through to the last resort at centre "
                + center.m_123341_() + "," + center.m_123342_() + "," + center.m_123343_()
                + " (baseY=" + baseY + " surfaceY=" + surfaceY + ") -> " + last);
        return last;
    }

    private static BlockPos ringScan(ServerLevel level, BlockPos center, int baseY, boolean useTerrainY) {
        // Rings at 4, 8, ... 24 blocks with 8 bearings each, up to 48 columns, nearest ring first.
        for (double r = 4.0D; r <= 24.0D; r += 4.0D) {
            // 8 compass directions per ring.
            for (int a = 0; a < 8; a++) {
                double ang = a * Math.PI / 4.0D;
                int x = center.m_123341_() + (int) Math.round(Math.cos(ang) * r);
                int z = center.m_123343_() + (int) Math.round(Math.sin(ang) * r);
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                // When scanning at terrain height, skip columns inside the tower footprint.
                if (useTerrainY && TowerFootprint.isTowerColumn(new BlockPos(x, baseY, z))) continue;
                int y = useTerrainY ? localSurfaceY(level, x, z) : baseY;
                BlockPos g = groundSpotNearHeight(level, x, y, z);
                if (g != null) return g;
            }
        }
        return null;
    }

    public static boolean isStandable(ServerLevel level, BlockPos feet) {
        return isStandable(level, feet, true);
    }

    public static boolean isStandable(ServerLevel level, BlockPos feet, boolean requireSurface) {
        BlockPos head = feet.m_7494_();
        BlockPos below = feet.m_7495_();
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) return false;
        if (!level.m_8055_(head).m_60812_(level, head).m_83281_()) return false;
        if (isWet(level, feet) || isWet(level, head)) return false;
        if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) return false;
        if (isWet(level, below)) return false;
        // Without requireSurface, the tower and depth checks are skipped.
        if (!requireSurface) return true;
        if (TowerFootprint.isUnderTower(feet)) return false;
        return !isBuried(level, feet);
    }

    public static boolean isBuried(ServerLevel level, BlockPos feet) {
        // With a surface of 70 and tolerance 5, feet at 64 are buried and feet at 65 are not.
        return feet.m_123342_() < localSurfaceY(level, feet.m_123341_(), feet.m_123343_()) - SURFACE_DEPTH_TOLERANCE;
    }

    /**
     * Median of the heightmap at x,z and at up to four loaded neighbours 2 blocks away, so one odd
     * column does not move the result. Heights 64,65,70,66,64 sort to 64,64,65,66,70 and give 65.
     */
    private static int localSurfaceY(ServerLevel level, int x, int z) {
        int[] samples = new int[5];
        int n = 0;
        // The centre is sampled even when its chunk is unloaded, so n is at least 1.
        samples[n++] = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int d = SURFACE_PROBE_OFFSET;
        int[][] around = {{-d, 0}, {d, 0}, {0, -d}, {0, d}};
        for (int[] o : around) {
            int px = x + o[0], pz = z + o[1];
            if (!level.m_7232_(px >> 4, pz >> 4)) continue;
            samples[n++] = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
        }
        Arrays.sort(samples, 0, n);
        // With an even count, n/2 picks the upper of the two middle values.
        return samples[n / 2];
    }

    public static boolean isWet(ServerLevel level, BlockPos pos) {
        return !level.m_6425_(pos).m_76178_();
    }

    /**
     * Tests collision only, not fluid or support below.
     */
    public static boolean isBodyClear(ServerLevel level, BlockPos feet) {
        BlockPos head = feet.m_7494_();
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) return false;
        return level.m_8055_(head).m_60812_(level, head).m_83281_();
    }

    /**
     * Checks fromY through fromY+16. If none is clear, it returns fromY+16 untested.
     */
    public static BlockPos firstBodyClearAtOrAbove(ServerLevel level, int x, int fromY, int z) {
        for (int dy = 0; dy <= 16; dy++) {
            BlockPos feet = new BlockPos(x, fromY + dy, z);
            if (isBodyClear(level, feet)) return feet;
        }
        return new BlockPos(x, fromY + 16, z);
    }
}
