// Stand-in for Minecraft 1.20.1's RandomState: the noises a generator works with; the flat world needs none.
package net.minecraft.world.level.levelgen;

/** A generator's seeded noises. */
public final class RandomState {
}
