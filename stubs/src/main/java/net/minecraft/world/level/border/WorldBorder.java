// Stand-in for Minecraft 1.20.1's WorldBorder: a square around a centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The world border; vanilla's default, 59,999,968 blocks wide around the origin. */
public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    /** isWithinBounds(pos) */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
                && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }

    /** setCenter */
    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }

    /** setSize */
    public void m_61917_(double size) { this.size = size; }
}
