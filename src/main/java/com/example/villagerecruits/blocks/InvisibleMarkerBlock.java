package com.example.villagerecruits.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base for blocks that only mark a point: nothing is rendered, there is no collision and
 * no visual shape, skylight passes through and pathfinding treats them as open.
 *
 * <p>{@code LandingPadBlock} and {@code LaunchMarkerBlock} are not built on this.</p>
 */
public abstract class InvisibleMarkerBlock extends Block {

    /**
     * Subclasses pass their own properties; this class adds behaviour only through the overrides
     * below.
     */
    protected InvisibleMarkerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Every state renders as invisible, so there is no model to draw and the marker is only found
     * by its position.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Empty collision, so players, mobs and items move straight through the marker.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    /**
     * Empty visual shape.
     */
    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /**
     * Passable for every kind of pathfinding: a marker is not a wall to route around.
     */
    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return true;
    }
}
