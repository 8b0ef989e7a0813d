// Stand-in for Minecraft 1.20.1's MobCategory: what kind of spawn a mob is.
package net.minecraft.world.entity;

/** Spawn categories. */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
