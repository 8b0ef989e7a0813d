package com.example.villagerecruits.structures;

import com.example.villagerecruits.world.TerrainSnapshot;
import com.example.villagerecruits.world.VillageTerrainScan;

import net.minecraft.server.level.ServerLevel;

/**
 * Terrain-Oracle — answers "what is the ground/water at (x,z)?" from one of three sources:
 * <ol>
 *   <li>chunk loaded → ask the world directly;</li>
 *   <li>chunk not loaded but covered by a {@link VillageTerrainScan} snapshot → value read from the snapshot;</li>
 *   <li>otherwise → {@link #UNKNOWN}: the caller must treat the column as unknown and not interpolate it.</li>
 * </ol>
 */
public final class TerrainOracle {

    /** Sentinel for a column that is neither loaded nor scanned. */
    public static final int UNKNOWN = Integer.MIN_VALUE;

    private TerrainOracle() {}

    /**
     * Whether the chunk containing the column is loaded in the world.
     *
     * @param level server level
     * @param x     X world
     * @param z     Z world
     * @return {@code true} if the chunk is in memory
     */
    public static boolean loaded(ServerLevel level, int x, int z) {
        if (level == null) {
            return false;
        }
        // An arithmetic shift gives the chunk coordinate for negatives too: x = -1 and x = -16
        // give -1, and x = -17 gives -2.
        return level.m_7232_(x >> 4, z >> 4);
    }

    /**
     * Whether the ground of the column is known: chunk loaded, or snapshot coverage with the column actually scanned.
     *
     * @param level server level
     * @param x     X world
     * @param z     Z world
     * @return {@code true} if the column is known
     */
    public static boolean known(ServerLevel level, int x, int z) {
        if (loaded(level, x, z)) {
            return true;
        }
        // The snapshot is read only when the chunk is not loaded, so a loaded world always takes
        // precedence over scanned data.
        TerrainSnapshot snapshot = VillageTerrainScan.covering(x, z);
        // -32768: column not scanned in the snapshot
        return snapshot != null && snapshot.ground(x, z) != -32768;
    }

    /**
     * Ground Y of the column: from the world (ignoring trees) if loaded, otherwise from the snapshot.
     *
     * @param level server level
     * @param x     X world
     * @param z     Z world
     * @return ground Y, or {@link #UNKNOWN} if not known
     */
    public static int groundY(ServerLevel level, int x, int z) {
        if (loaded(level, x, z)) {
            return RoadGround.surfaceYNoTrees(level, x, z);
        }
        TerrainSnapshot snapshot = VillageTerrainScan.covering(x, z);
        if (snapshot == null) {
            return UNKNOWN;
        }
        int groundY = snapshot.ground(x, z);
        // The snapshot's -32768 marker is mapped to UNKNOWN, so callers test a single sentinel.
        return groundY == -32768 ? UNKNOWN : groundY;
    }

    /**
     * Water surface Y of the column: from the world if loaded, otherwise from the snapshot.
     *
     * @param level server level
     * @param x     X world
     * @param z     Z world
     * @return water surface Y, or {@link #UNKNOWN} if not known
     */
    public static int waterY(ServerLevel level, int x, int z) {
        if (loaded(level, x, z)) {
            return RoadGround.waterSurfaceY(level, x, z);
        }
        TerrainSnapshot snapshot = VillageTerrainScan.covering(x, z);
        if (snapshot == null) {
            return UNKNOWN;
        }
        int water = snapshot.water(x, z);
        return water == -32768 ? UNKNOWN : water;
    }

    /**
     * Water depth of the column: {@code waterY - groundY}, at least 0. Returns 0 when either value is unknown.
     *
     * @param level server level
     * @param x     X world
     * @param z     Z world
     * @return water depth, or 0 if dry or unknown
     */
    public static int waterDepth(ServerLevel level, int x, int z) {
        // Unknown and dry both return 0. Call known() first when the two must be told apart.
        // Example: water 63 and ground 60 give 3. Ground above the water gives 0.
        int waterY = waterY(level, x, z);
        if (waterY == UNKNOWN) {
            return 0;
        }
        int groundY = groundY(level, x, z);
        if (groundY == UNKNOWN) {
            return 0;
        }
        return Math.max(0, waterY - groundY);
    }
}
