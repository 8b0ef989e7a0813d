// Stand-in for Minecraft 1.20.1's InteractionHand.
package net.minecraft.world;

/** Which hand. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
