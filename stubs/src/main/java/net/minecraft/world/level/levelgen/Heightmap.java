// Stand-in for Minecraft 1.20.1's Heightmap: the kinds of column height a level answers.
package net.minecraft.world.level.levelgen;

/** Column heights; the level computes them from its blocks. */
public class Heightmap {
    /** A kind of height. The stand-in world has no fluids or leaves, so each is the top non-air block. */
    public enum Types {
        OCEAN_FLOOR
    }
}
