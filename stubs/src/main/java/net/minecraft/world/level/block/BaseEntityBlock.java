// Stand-in for Minecraft 1.20.1's BaseEntityBlock: a block whose block entity lives in the level.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A block with a block entity. The game's chunk makes the block entity when the block is set;
 * the stand-in level has no chunks, so placing the block makes it here, and replacing the
 * block with another one drops it.
 */
public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        if (level.m_7702_(pos) != null) return;
        BlockEntity be = m_142194_(pos, state);
        if (be != null) level.m_151523_(be);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!newState.m_60713_(this)) level.m_46747_(pos);
    }
}
