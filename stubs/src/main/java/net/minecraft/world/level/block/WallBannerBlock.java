// Stand-in for Minecraft 1.20.1's WallBannerBlock: a banner hung on a wall, facing away from it.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A wall banner; its default state faces north. */
public class WallBannerBlock extends AbstractBannerBlock {
    /** FACING */
    public static final DirectionProperty f_57916_ = BlockStateProperties.f_61374_;

    public WallBannerBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(color, properties);
        m_49966_().declare(f_57916_, Direction.NORTH);
    }
}
