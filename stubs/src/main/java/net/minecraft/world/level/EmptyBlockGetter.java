// Stand-in for Minecraft 1.20.1's EmptyBlockGetter: a world with nothing in it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block getter where every position holds air. */
public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override
    public BlockState m_8055_(BlockPos pos) { return Blocks.f_50016_.m_49966_(); }
}
