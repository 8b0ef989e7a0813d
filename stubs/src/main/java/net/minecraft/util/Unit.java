// Stand-in for Minecraft 1.20.1's Unit.
package net.minecraft.util;

/** The one value of a ticket that needs none. */
public enum Unit { INSTANCE }
