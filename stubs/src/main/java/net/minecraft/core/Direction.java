// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction: the six directions, in the game's order.
package net.minecraft.core;

/** A direction along one axis; {@code ordinal()} is the game's 3D data value. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    /** getStepX */
    public int m_122429_() { return this == WEST ? -1 : this == EAST ? 1 : 0; }
    /** getStepY */
    public int m_122430_() { return this == DOWN ? -1 : this == UP ? 1 : 0; }
    /** getStepZ */
    public int m_122431_() { return this == NORTH ? -1 : this == SOUTH ? 1 : 0; }

    /** fromDelta: the direction of a unit step, or null. */
    public static Direction m_122378_(int x, int y, int z) {
        for (Direction d : values()) if (d.m_122429_() == x && d.m_122430_() == y && d.m_122431_() == z) return d;
        return null;
    }

    /** getClockWise (seen from above) */
    public Direction m_122427_() {
        // UP and DOWN give themselves here; vanilla throws IllegalStateException.
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> this; };
    }

    /** getCounterClockWise */
    public Direction m_122428_() { return m_122427_().m_122427_().m_122427_(); }

    /** getOpposite */
    public Direction m_122424_() { return m_122378_(-m_122429_(), -m_122430_(), -m_122431_()); }

    /** getName */
    public String m_122433_() { return name().toLowerCase(java.util.Locale.ROOT); }

    /** toYRot: the yaw facing this way (south 0, west 90, north 180, east 270). */
    public float m_122435_() { return this == SOUTH ? 0F : this == WEST ? 90F : this == NORTH ? 180F : this == EAST ? 270F : 0F; }
}
