package com.example.villagerecruits.sky;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Keeps roads from being laid below a floating island.
 *
 * <p>A road point is blocked if it lies more than a few blocks below the surface of the
 * lowest sky settlement near it (or below the island of its own settlement, when that is
 * known). The governing surface is cached per chunk.</p>
 */
public final class SkyRoadBounds {
    private SkyRoadBounds() {}

    /** How many blocks below the governing surface a road may still go. */
    private static final int DROP_ALLOWED = 4;
    /** Chunks around a road point searched for sky settlements. */
    private static final int NEAR_CHUNKS = 12;

    /** chunkKey -> the governing island surface, or {@link #NONE} */
    private static final Map<Long, Integer> GOVERNING_FLOOR = new HashMap<>();
    /**
     * This sentinel is cached too, so a chunk with no island near it is not searched again.
     */
    private static final int NONE = Integer.MIN_VALUE;

    /** Clears the cache. */
    public static void reset() { GOVERNING_FLOOR.clear(); }

    /**
     * True if a road through this point would lie below a floating island.
     * @param owner the settlement the road belongs to, if known; otherwise the point is judged
     *              by the sky settlements near it
     */
    public static boolean blocked(ServerLevel level, BlockPos owner, BlockPos pos) {
        if (level == null || pos == null) return false;
        // nothing flies here, there is no island anywhere under these roads
        if (SkyVillages.SKY_CENTERS.isEmpty()) return false;
        // the settlement's own answer first
        if (owner != null) return SkyVillages.belowIsland(owner, pos.m_123342_());

        // The chunk x goes in the high 32 bits and the chunk z in the low 32. The mask keeps a
        // negative z from filling the high bits.
        long ck = ((long) (pos.m_123341_() >> 4) << 32) | ((pos.m_123343_() >> 4) & 0xFFFFFFFFL);
        Integer floor = GOVERNING_FLOOR.get(ck);
        if (floor == null) {
            floor = computeFloor(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            // Cached floors stay until reset(), so a sky settlement founded later does not change
            // chunks already cached.
            GOVERNING_FLOOR.put(ck, floor);
        }
        // no island anywhere near enough to govern this road
        if (floor == NONE) return false;
        // A governing surface of 150 blocks a road at y 145 or lower.
        return pos.m_123342_() < floor - DROP_ALLOWED;
    }

    private static int computeFloor(int cx, int cz) {
        int best = NONE;
        // The search covers a 25×25 chunk square around the road's chunk.
        for (int dx = -NEAR_CHUNKS; dx <= NEAR_CHUNKS; dx++) {
            for (int dz = -NEAR_CHUNKS; dz <= NEAR_CHUNKS; dz++) {
                long key = ((long) (cx + dx) << 32) | ((cz + dz) & 0xFFFFFFFFL);
                if (!SkyVillages.isSkyCenterKey(key)) continue;
                Integer surface = surfaceOf(cx + dx, cz + dz);
                if (surface == null) continue;
                // The lowest sky surface in range governs the road.
                if (best == NONE || surface < best) best = surface;
            }
        }
        return best;
    }

    /**
     * The y of the first sky centre found in this chunk is used as its surface.
     */
    private static Integer surfaceOf(int chunkX, int chunkZ) {
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                if ((c.m_123341_() >> 4) != chunkX || (c.m_123343_() >> 4) != chunkZ) continue;
                if (!SkyVillages.isSkyCenter(c)) continue;
                return c.m_123342_();
            }
        }
        return null;
    }
}
