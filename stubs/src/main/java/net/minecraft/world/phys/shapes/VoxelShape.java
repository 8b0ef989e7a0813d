// Stand-in for Minecraft 1.20.1's VoxelShape: here only "empty" or "full block".
package net.minecraft.world.phys.shapes;

/** A block's shape: empty or the full cube. */
public final class VoxelShape {
    final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean m_83281_() { return empty; }
}
