// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BannerItem: the item of a standing and a wall banner.
package net.minecraft.world.item;

import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;

/** A banner item; its colour is its banner block's. */
public class BannerItem extends BlockItem {
    /** The wall form is placed by the game's placement code, which the stand-in does not have. */
    public BannerItem(Block block, Block wallBlock, Item.Properties properties) {
        super(block, properties);
    }

    /** getColor */
    public DyeColor m_40545_() { return ((AbstractBannerBlock) m_40614_()).m_48674_(); }
}
