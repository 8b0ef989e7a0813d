package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The FLOATING ISLAND under a sky village: a disc of grass over dirt over stone, tapering to a
 * keel underneath, its outline wobbled so it does not read as a circle.
 *
 * <p>The shape is seeded by the village centre, so a village keeps the same island when it is
 * raised again.
 */
public final class SkyIsland {
    private SkyIsland() {}

    private static final BlockState TOP = Blocks.f_50440_.m_49966_();
    private static final BlockState SOIL = Blocks.f_50493_.m_49966_();
    private static final BlockState ROCK = Blocks.f_50069_.m_49966_();

    /** Raise the island under a sky village. Returns the radius placed (0 if nothing was done). */
    public static int raise(ServerLevel level, BlockPos center) {
        return raise(level, center,
                VRConfig.COMMON.SKY_ISLAND_RADIUS.get(),
                VRConfig.COMMON.SKY_ISLAND_DEPTH.get());
    }

    /**
     * Raise an island of the given radius and keel depth around {@code center}, whose Y is the
     * top layer. Columns stop at the world's minimum build height.
     */
    public static int raise(ServerLevel level, BlockPos center, int radius, int depth) {
        if (level == null || center == null || radius <= 0) return 0;

        RandomSource rnd = RandomSource.m_216335_(seedFor(center));
        // A few random lobes so the coastline wanders instead of tracing a circle.
        double[] wobble = new double[16];
        // Each lobe factor lies in [0.78, 1.22), so radius 10 gives an edge between 7.8 and 12.2.
        // The loops span only plus or minus radius, so lobes above 1 are cut off by that square.
        for (int i = 0; i < wobble.length; i++) wobble[i] = 0.78 + rnd.m_188500_() * 0.44;

        int topY = center.m_123342_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.sqrt((double) dx * dx + (double) dz * dz);
                // Wobbled radius at this angle.
                double edge = radius * wobbleAt(wobble, dx, dz);
                if (dist > edge) continue;
                // Keel deeper toward the middle, thin at the rim.
                double t = 1.0 - (dist / Math.max(1.0, edge));
                int keel = (int) Math.round(depth * t * t);
                for (int dy = 0; dy >= -keel; dy--) {
                    p.m_122178_(center.m_123341_() + dx, topY + dy, center.m_123343_() + dz);
                    // Stops before writing at or below the minimum build height, so that Y itself
                    // is never set.
                    if (level.m_141937_() >= p.m_123342_()) break;
                    // One TOP layer, then two SOIL layers, then ROCK for the rest of the keel.
                    BlockState s = dy == 0 ? TOP : (dy >= -2 ? SOIL : ROCK);
                    level.m_7731_(p, s, 3);
                }
            }
        }
        return radius;
    }

    /** Linear blend of the wobble lobes for an angle around the island. */
    private static double wobbleAt(double[] wobble, int dx, int dz) {
        double ang = Math.atan2(dz, dx);
        double f = (ang + Math.PI) / (Math.PI * 2) * wobble.length;
        // f runs from 0 to 16; at angle +π it is 16 and wraps to lobe 0, where -π starts.
        int i = (int) Math.floor(f) % wobble.length;
        // j wraps, so the last lobe blends into the first and the coastline has no seam.
        int j = (i + 1) % wobble.length;
        double frac = f - Math.floor(f);
        return wobble[i] * (1 - frac) + wobble[j] * frac;
    }

    /** A stable per-village seed so re-raising rebuilds the same island. */
    private static long seedFor(BlockPos center) {
        long x = center.m_123341_(), z = center.m_123343_();
        // Pure function of x and z: the same centre always gives the same seed and the same
        // island.
        return (x * 341873128712L) + (z * 132897987541L);
    }

    /**
     * Whether the village has CLEARANCE from the terrain below it: the highest sampled ground
     * must sit below the island's top by more than the keel depth plus
     * {@code SKY_GROUND_CLEARANCE}. With fewer than three loaded samples it passes.
     */
    public static boolean hasClearance(ServerLevel level, BlockPos center) {
        int radius = VRConfig.COMMON.SKY_ISLAND_RADIUS.get();
        int need = VRConfig.COMMON.SKY_ISLAND_DEPTH.get()
                + VRConfig.COMMON.SKY_GROUND_CLEARANCE.get();
        // Starting at the minimum build height means samples can only raise it.
        int highest = level.m_141937_();
        int sampled = 0;
        // Sample a coarse grid with 8-block spacing.
        for (int dx = -radius; dx <= radius; dx += 8) {
            for (int dz = -radius; dz <= radius; dz += 8) {
                int x = center.m_123341_() + dx, z = center.m_123343_() + dz;
                if (!level.m_7232_(x >> 4, z >> 4)) continue; // only loaded chunks are sampled
                sampled++;
                highest = Math.max(highest, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z));
            }
        }
        // Too few loaded samples to judge: treat as clear.
        if (sampled < 3) return true;
        // E.g. top 200, depth 8, clearance 16: need is 24, so the highest ground must be below
        // 176.
        return center.m_123342_() - need > highest;
    }
}
