// Stand-in for Minecraft 1.20.1's UseAnim: how an item is held while used.
package net.minecraft.world.item;

/** The use animations the gear items have. */
public enum UseAnim { NONE, BLOCK, BOW, CROSSBOW }
