// Stand-in for Minecraft 1.20.1's PathComputationType.
package net.minecraft.world.level.pathfinder;

/** Kind of path a mob asks about. */
public enum PathComputationType { LAND, WATER, AIR }
