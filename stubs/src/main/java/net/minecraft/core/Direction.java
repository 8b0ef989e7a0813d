// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction: the six directions, in the game's order.
package net.minecraft.core;

/** A direction along one axis; {@code ordinal()} is the game's 3D data value. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
