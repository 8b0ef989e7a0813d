// Stand-in for Minecraft 1.20.1's BannerBlock: a standing banner, turned one of sixteen ways.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A standing banner; its default state has rotation 0. */
public class BannerBlock extends AbstractBannerBlock {
    /** ROTATION */
    public static final IntegerProperty f_49007_ = BlockStateProperties.f_61390_;

    public BannerBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(color, properties);
        m_49966_().declare(f_49007_, 0);
    }
}
