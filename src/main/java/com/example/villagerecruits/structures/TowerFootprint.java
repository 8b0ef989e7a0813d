package com.example.villagerecruits.structures;

import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The ground prints of the towers built at village centres: the box a
 * centre's building stands on, kept per centre.
 */
public final class TowerFootprint {

    private TowerFootprint() {}

    /** A building's print: its corner, its size on the ground and the height it stands at. */
    public record Print(int minX, int minZ, int sizeX, int sizeZ, int baseY) {
        /** Whether the column (x, z) lies on this print. */
        public boolean occupies(int x, int z) {
            return x >= minX && x < minX + sizeX && z >= minZ && z < minZ + sizeZ;
        }
    }

    /** Centre key ({@link VillageFaction#centerKey}) -> print. Public for persistence. */
    public static final Map<Long, Print> PRINTS = new HashMap<>();

    /** The print recorded for a centre, or null. */
    public static Print of(BlockPos center) {
        if (center == null) return null;
        return PRINTS.get(VillageFaction.centerKey(center));
    }

    /** Whether the column (x, z) lies on any recorded print. */
    public static boolean isTowerColumnAt(int x, int z) {
        for (Print p : PRINTS.values()) if (p.occupies(x, z)) return true;
        return false;
    }

    /** Whether the position's column lies on any recorded print. */
    public static boolean isTowerColumn(BlockPos pos) {
        return pos != null && isTowerColumnAt(pos.m_123341_(), pos.m_123343_());
    }

    /** Whether the position is inside a tower: on a print, at or above the height it stands at. */
    public static boolean isUnderTower(BlockPos pos) {
        if (pos == null) return false;
        for (Print p : PRINTS.values()) {
            if (p.occupies(pos.m_123341_(), pos.m_123343_()) && pos.m_123342_() >= p.baseY()) return true;
        }
        return false;
    }

    /** The ground a centre's tower stands on; without a print, the centre's own height. */
    public static int groundY(BlockPos center) {
        Print p = of(center);
        return p != null ? p.baseY() : center.m_123342_();
    }

    /**
     * Whether a square of half-width {@code half} at (x, z) comes within {@code margin} of the
     * tower print of any centre of the village at {@code center}.
     */
    public static boolean overlapsAnyTowerOfVillage(String factionId, BlockPos center, int x, int z, int half, int margin) {
        com.example.villagerecruits.faction.VillageFaction f =
                com.example.villagerecruits.faction.VillageFactionManager.getFaction(factionId);
        for (BlockPos c : com.example.villagerecruits.faction.VillageCenterCluster.centersOfVillage(f, center)) {
            Print p = of(c);
            int reach = half + margin;
            if (p != null && x + reach >= p.minX() && x - reach < p.minX() + p.sizeX()
                    && z + reach >= p.minZ() && z - reach < p.minZ() + p.sizeZ()) return true;
        }
        return false;
    }

    /** Records the print of the tower at {@code center}: the box from {@code origin} of {@code size}, standing on origin's y. */
    public static void record(ServerLevel level, BlockPos center, BlockPos origin, net.minecraft.core.Vec3i size) {
        PRINTS.put(VillageFaction.centerKey(center), new Print(origin.m_123341_(), origin.m_123343_(), size.m_123341_(), size.m_123343_(), origin.m_123342_()));
        com.example.villagerecruits.data.TowerFootprintSaveData.get(level).m_77762_();
    }
}
