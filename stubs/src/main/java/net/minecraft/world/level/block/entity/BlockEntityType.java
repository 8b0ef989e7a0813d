// Stand-in for Minecraft 1.20.1's BlockEntityType: the type object block-entity registers hold.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A block-entity type. */
public class BlockEntityType<T> {
    /** BlockEntitySupplier: makes the block entity for a placed block. */
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        /** create */
        T m_155267_(BlockPos pos, BlockState state);
    }

    /** The builder block-entity registers use. */
    public static final class Builder<T extends BlockEntity> {
        private Builder() {}

        /** of(supplier, blocks) */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> supplier, Block... blocks) { return new Builder<>(); }

        /** build(dataFixerType) */
        public BlockEntityType<T> m_58966_(Object type) { return new BlockEntityType<>(); }
    }
}
