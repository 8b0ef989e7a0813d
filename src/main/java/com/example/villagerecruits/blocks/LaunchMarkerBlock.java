package com.example.villagerecruits.blocks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.sky.LaunchPoints;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An orientation marker for where a village's aircraft appear. The {@code FACING} state
 * direction is the airframe's initial heading. No block entity — the position and heading
 * are registered in {@link LaunchPoints}.
 */
public class LaunchMarkerBlock extends HorizontalDirectionalBlock {

    // A thin plate as the outline (orientation is carried by FACING, not the shape).
    private static final VoxelShape PLATE = Block.m_49796_(0, 0, 0, 16, 1, 16);

    public LaunchMarkerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed without a context, a marker faces north.
        this.m_49959_((BlockState) ((BlockState) this.f_49792_.m_61090_()).m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{f_54117_});
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // FACING is taken from the placement context, so the heading is fixed when the block is
        // set down.
        return (BlockState) this.m_49966_().m_61124_(f_54117_, ctx.m_8125_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING changes, so a rotated or mirrored structure carries a matching heading into
        // its markers.
        return (BlockState) state.m_61124_(f_54117_, rotation.m_55954_((Direction) state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_((Direction) state.m_61143_(f_54117_)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The outline is a one-pixel plate while collision is empty, so the marker can be targeted
        // but not stood on.
        return PLATE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return true;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Only a genuine placement, not a state change of the same block, earns a poll.
        if (state.m_60713_(oldState.m_60734_())) {
            return;
        }
        if (level instanceof ServerLevel server) {
            if (VRConfig.COMMON.LAUNCH_MARKERS_ENABLED.get()) {
                // The heading is read once here. A later change of FACING on the same block
                // returns early above, so the record keeps the original heading.
                LaunchPoints.add(server, pos, (Direction) state.m_61143_(f_54117_));
                // Schedule the follow-up check one tick later.
                server.m_186460_(pos, this, 1);
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Nothing is unregistered on removal, so breaking a marker leaves its LaunchPoints record,
        // as the placement message promises.
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A hand-placed marker keeps its block; the entry is consumed either way.
        if (HAND_PLACED.remove(pos.m_7949_())) return;
        // Markers not placed by a player lose their block but keep their registration.
        if (!level.m_8055_(pos).m_60713_(this)) return;
        LaunchPoints.removeBlockKeepingRecord(level, pos);
    }

    /**
     * Static and position-keyed, shared across levels; entries are removed by the tick at the same
     * position.
     */
    private static final Set<BlockPos> HAND_PLACED = Collections.synchronizedSet(new HashSet<>());

    /**
     * Checks a marker placed by a player: it is refused when launch markers are switched off,
     * otherwise the player is told the heading it registered.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!(level instanceof ServerLevel server)) return;
        // The global switch is enforced here too.
        if (!VRConfig.COMMON.LAUNCH_MARKERS_ENABLED.get()) {
            server.m_7471_(pos, false);
            if (placer instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_("§c[launch marker] launch markers are switched off (sky.launchMarkersEnabled) - the marker was not placed."));
            }
            return;
        }
        // Marks the position as placed by a player, so the scheduled tick leaves the block alone.
        HAND_PLACED.add(pos.m_7949_());
        if (placer instanceof ServerPlayer sp) {
            sp.m_213846_(Component.m_237113_(
                    "§b[launch marker] §7aircraft will appear here facing §f"
                    + ((Direction) state.m_61143_(f_54117_)).m_122433_()
                    + "§7. Break the block when you are happy with it - the heading is kept."
                    + " §8/vrsky launch clear retires it."));
        }
    }
}
