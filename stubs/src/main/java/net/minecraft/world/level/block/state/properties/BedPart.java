// Stand-in for Minecraft 1.20.1's BedPart.
package net.minecraft.world.level.block.state.properties;

/** The two halves of a bed. */
public enum BedPart { HEAD, FOOT }
