// Stand-in for Minecraft 1.20.1's BlockItem: the item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item that stands for a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) { super(properties); this.block = block; }

    /** getBlock */
    public Block m_40614_() { return block; }
}
