// Stand-in for Minecraft 1.20.1's BlockEntityType: the type object block-entity registers hold.
package net.minecraft.world.level.block.entity;

/** A block-entity type. */
public class BlockEntityType<T> {}
