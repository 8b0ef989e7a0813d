// Stand-in for Minecraft 1.20.1's BlockEntity: the data a block keeps at its position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity, kept by the level at its position. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    /**
     * Final here, whereas the game's block entity updates its state.
     */
    private final BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    /** getBlockPos */
    public BlockPos m_58899_() { return worldPosition; }

    /** setChanged: the game marks the chunk for saving; the stand-in keeps no chunk files. */
    public void m_6596_() {}

    /** getType */
    public BlockEntityType<?> m_58903_() { return type; }

    /** load / saveAdditional: the block entity's own keys; none by default. */
    public void m_142466_(net.minecraft.nbt.CompoundTag tag) {}
    protected void m_183515_(net.minecraft.nbt.CompoundTag tag) {}
}
