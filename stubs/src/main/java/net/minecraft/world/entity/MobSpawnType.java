// Stand-in for Minecraft 1.20.1's MobSpawnType: why a mob was spawned.
package net.minecraft.world.entity;

/** The reasons the mod spawns for. */
public enum MobSpawnType { EVENT, COMMAND }
