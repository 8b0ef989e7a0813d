package com.example.villagerecruits.structures.production;

import net.minecraft.core.BlockPos;

/**
 * Where a blueprint's cells land in the world. A site's anchor is the middle of its footprint at
 * ground level; blueprints are authored with their entrance to the south (+Z), and a rotation
 * turns them clockwise, seen from above, by that many degrees.
 */
public final class ProductionSiteGeometry {

    private ProductionSiteGeometry() {}

    /** The world position of cell (x, y, z) of a {@code w} x {@code d} blueprint turned by {@code rotDeg}. */
    public static BlockPos placedCell(BlockPos anchor, int w, int d, int rotDeg, int x, int y, int z) {
        int dx = x - w / 2, dz = z - d / 2;
        for (int r = ((rotDeg % 360) + 360) % 360; r >= 90; r -= 90) {
            int t = dx;
            dx = -dz;
            dz = t;
        }
        return anchor.m_7918_(dx, y, dz);
    }

    private static final java.util.Map<String, Integer> SIDES = new java.util.concurrent.ConcurrentHashMap<>();

    /** The larger side of a key's built-in blueprint, or null when the key has none. */
    public static Integer cachedFootprintSide(String key) {
        if (key == null) return null;
        Integer side = SIDES.get(key);
        if (side != null) return side;
        net.minecraft.nbt.CompoundTag nbt = ProductionStructures.nbt(key);
        if (nbt == null) return null;
        side = Math.max(nbt.m_128451_("width"), nbt.m_128451_("depth"));
        SIDES.put(key, side);
        return side;
    }
}
