/*
 * Decides whether positions fall inside a square keepout of chunks around the spawn chunk, where
 * villages may not be founded. The keepout applies only in the level whose dimension is
 * Level.f_46428_, and only while the config enables it with a positive radius. A config read that
 * throws counts as disabled or zero.
 */
package com.example.villagerecruits.util;

import com.example.villagerecruits.config.VRConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class VRSpawnChunks {

    private VRSpawnChunks() {}

    private static boolean enforced() {
        try { return VRConfig.COMMON.AVOID_WORLD_SPAWN_CHUNKS.get(); }
        catch (Exception ignored) { return false; }
    }

    private static int keepoutChunks() {
        try { return VRConfig.COMMON.WORLD_SPAWN_KEEPOUT_CHUNKS.get(); }
        catch (Exception ignored) { return 0; }
    }

    public static boolean insideKeepout(Level level, int x, int z) {
        if (level instanceof ServerLevel server) {
            if (server.m_46472_() != Level.f_46428_) return false;
            if (!enforced()) return false;
            int keepout = keepoutChunks();
            if (keepout <= 0) return false;
            ChunkPos spawn = new ChunkPos(server.m_220360_());
            // Chessboard distance in chunks, inclusive: with keepout 2 and spawn chunk 0,0, x=40
            // (chunk 2) is inside and x=48 (chunk 3) is not. x>>4 floors, so x=-1 is chunk -1.
            int dist = Math.max(Math.abs(spawn.f_45578_ - (x >> 4)), Math.abs(spawn.f_45579_ - (z >> 4)));
            return dist <= keepout;
        }
        return false;
    }

    public static boolean insideKeepout(Level level, BlockPos pos) {
        // A null pos is never inside the keepout.
        if (pos == null) return false;
        return insideKeepout(level, pos.m_123341_(), pos.m_123343_());
    }

    public static boolean canFoundVillage(net.minecraft.world.level.Level level, int x, int z) {
        return !insideKeepout(level, x, z);
    }

    public static boolean canFoundVillage(net.minecraft.world.level.Level level, BlockPos pos) {
        return !insideKeepout(level, pos);
    }

    public static int chunkDistanceFromSpawn(ServerLevel level, BlockPos pos) {
        // Measures regardless of dimension or config; missing input gives MAX_VALUE, beyond any
        // keepout.
        if (level == null || pos == null) return Integer.MAX_VALUE;
        ChunkPos spawn = new ChunkPos(level.m_220360_());
        return Math.max(Math.abs(spawn.f_45578_ - (pos.m_123341_() >> 4)), Math.abs(spawn.f_45579_ - (pos.m_123343_() >> 4)));
    }

    public static int keepoutRadiusChunks() {
        // A negative configured radius reports as 0.
        return enforced() ? Math.max(0, keepoutChunks()) : 0;
    }
}
