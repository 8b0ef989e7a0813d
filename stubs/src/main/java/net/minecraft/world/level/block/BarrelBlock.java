// Stand-in for Minecraft 1.20.1's BarrelBlock: a block holding a 27-slot barrel.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A barrel. */
public class BarrelBlock extends BaseEntityBlock {
    /**
     * Lacks the game's facing and open.
     */
    public BarrelBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BarrelBlockEntity(pos, state); }
}
