// Stand-in for Minecraft 1.20.1's BlockItem: the item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item that stands for a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) { super(properties); this.block = block; }

    /** getBlock */
    public Block m_40614_() { return block; }

    /** useOn: places the block beside the clicked face (or in a replaceable clicked block), as the player. */
    @Override
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext ctx) {
        net.minecraft.world.level.Level level = ctx.m_43725_();
        net.minecraft.core.BlockPos at = level.m_8055_(ctx.m_8083_()).m_247087_() ? ctx.m_8083_() : ctx.m_8083_().m_121945_(ctx.m_43719_());
        if (!level.m_8055_(at).m_247087_()) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.block.state.BlockState state = block.m_5573_(new net.minecraft.world.item.context.BlockPlaceContext(ctx));
        level.m_7731_(at, state, 11);
        block.m_6402_(level, at, state, ctx.m_43723_(), ctx.m_43722_());
        ctx.m_43722_().m_41774_(1);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }
}
