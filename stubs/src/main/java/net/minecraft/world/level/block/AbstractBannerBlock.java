// Stand-in for Minecraft 1.20.1's AbstractBannerBlock: a banner block of one base colour.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A banner block; its block entity holds the design. */
public abstract class AbstractBannerBlock extends BaseEntityBlock {
    private final DyeColor color;

    protected AbstractBannerBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
    }

    /** getColor */
    public DyeColor m_48674_() { return color; }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BannerBlockEntity(pos, state, color); }
}
