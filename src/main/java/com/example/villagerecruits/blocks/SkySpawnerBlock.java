/*
 * Block that creates a SkySpawnerBlockEntity for each placed position and hands the game that
 * entity's onTick as its ticker, but only on a server level and only for the sky spawner's own
 * block entity type.
 */
package com.example.villagerecruits.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The sky spawner: carries a {@link SkySpawnerBlockEntity}, which raises a sky village on its
 * server ticks ({@link SkySpawnerBlockEntity#onTick}).
 */
public class SkySpawnerBlock extends BaseEntityBlock {

    public SkySpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // A fresh entity per placed block; the block itself keeps no state between ticks.
        return new SkySpawnerBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null means no ticker, so client levels and any other block entity type never
        // reach onTick; the unchecked cast below rests on this type check.
        if (level.f_46443_ || type != SkySpawnerBlockEntity.type()) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<SkySpawnerBlockEntity>) SkySpawnerBlockEntity::onTick;
    }
}
