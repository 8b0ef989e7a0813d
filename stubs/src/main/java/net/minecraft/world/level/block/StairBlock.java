// Stand-in for Minecraft 1.20.1's StairBlock: a stair with its facing.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A stair; its facing is the side of its tall half. */
public class StairBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_56841_ = BlockStateProperties.f_61374_;

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49966_().declare(f_56841_, Direction.NORTH);
    }
}
