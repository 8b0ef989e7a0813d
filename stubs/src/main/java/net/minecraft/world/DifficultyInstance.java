// Stand-in for Minecraft 1.20.1's DifficultyInstance: the local difficulty at a spot.
package net.minecraft.world;

/** The local difficulty; the host has no difficulty settings, so it carries nothing. */
public class DifficultyInstance {}
