// Stand-in for Minecraft 1.20.1's LevelHeightAccessor: the height range of a level; the mod reads none of it.
package net.minecraft.world.level;

/** Something with a height range, as a level is. */
public interface LevelHeightAccessor {
}
