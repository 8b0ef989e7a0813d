// Stand-in for Minecraft 1.20.1's Shapes.
package net.minecraft.world.phys.shapes;

/** The two shapes there are here. */
public final class Shapes {
    private Shapes() {}

    private static final VoxelShape EMPTY = new VoxelShape(true), BLOCK = new VoxelShape(false);

    /** empty */
    public static VoxelShape m_83040_() { return EMPTY; }

    /** block */
    public static VoxelShape m_83144_() { return BLOCK; }
}
