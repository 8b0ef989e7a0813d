// Stand-in for Minecraft 1.20.1's InteractionResult.
package net.minecraft.world;

/** The outcome of an interaction. */
public enum InteractionResult { SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL }
