package com.example.villagerecruits.blocks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.sky.LandingPads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible beacon for aircraft landings. Carries no block entity — registration is
 * purely positional in {@link LandingPads} state.
 *
 * <p>Two variants: a small 3×3 pad and a large 5×5 pad.</p>
 */
public class LandingPadBlock extends Block {

    /** True for the larger (5×5) pad; false for the standard 3×3. */
    private final boolean large;

    public LandingPadBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    public LandingPadBlock(BlockBehaviour.Properties properties, boolean large) {
        super(properties);
        this.large = large;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Zero-volume collision. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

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
     * Passable to mobs: an invisible marker with no collision should not be treated as an
     * obstacle by pathfinding.
     */
    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return true;
    }

    /**
     * Registers the pad whenever a different block becomes a pad, whatever placed it, and
     * schedules a tick one later. The one-tick delay lets the placer hook below add the position
     * to HAND_PLACED before that tick runs.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Only a genuine placement, not a state change of the same block, earns a poll.
        if (state.m_60713_(oldState.m_60734_())) {
            return;
        }
        // Registration and the scheduled tick happen on the server only; the client does nothing
        // here.
        if (level instanceof ServerLevel server) {
            if (VRConfig.COMMON.LANDING_PADS_ENABLED.get()) {
                LandingPads.add(server, pos, large);
                // Schedule the follow-up check one tick later.
                server.m_186460_(pos, this, 1);
            }
        }
    }

    /**
     * Checks a pad placed by a player: it is refused when pads are switched off or when there
     * is not enough clear sky above it, and the player is told either way.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!(level instanceof ServerLevel server)) return;
        // The global switch is enforced here too.
        if (!VRConfig.COMMON.LANDING_PADS_ENABLED.get()) {
            // Removing the block runs the removal hook, so whether the record added on placement
            // also goes depends on LandingPads.unregisterOnBlockRemoval().
            server.m_7471_(pos, false);
            if (placer instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_("§c[landing pad] landing pads are switched off (sky.landingPadsEnabled) - the pad was not placed."));
            }
            return;
        }
        // A refused block that says nothing leaves the player believing the game is broken.
        if (!LandingPads.hasHeadroom(server, pos)) {
            server.m_7471_(pos, false);
            if (placer instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_(
                        "§c[landing pad] no open sky here. A pad needs " + LandingPads.headroomNeeded()
                        + " clear blocks above its whole " + (large ? "5x5" : "3x3")
                        + " - an aircraft stops and hovers above the pad, so one under a roof"
                        + " would fly into the ceiling. The pad was not placed."));
            }
            return;
        }
        // Marks the position as placed by a player, so the scheduled tick leaves the block alone.
        HAND_PLACED.add(pos.m_7949_());
        if (placer instanceof ServerPlayer sp) {
            sp.m_213846_(Component.m_237113_(
                    "§b[landing pad] §7registered at " + pos.m_123344_()
                    + " - air convoys bound for the nearest village will put down on this "
                    + (large ? "5x5" : "3x3") + "."));
        }
    }

    /**
     * Positions of pads placed by a player, pending their first scheduled tick.
     */
    private static final Set<BlockPos> HAND_PLACED = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The entry is consumed, so a later tick at the same position is treated as not
        // hand-placed.
        if (HAND_PLACED.remove(pos.m_7949_())) return;
        // Pads not placed by a player lose their block but keep their registration.
        if (!level.m_8055_(pos).m_60713_(this)) return;
        LandingPads.removeBlockKeepingRecord(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a change to a different block counts; a state change of the pad itself keeps its
        // registration.
        if (!state.m_60713_(newState.m_60734_())) {
            // Unregister only when LandingPads says block removal should do so.
            if (level instanceof ServerLevel server) {
                if (LandingPads.unregisterOnBlockRemoval()) {
                    LandingPads.remove(server, pos);
                }
            }
        }
        // Called after unregistering, so LandingPads is updated before the block is removed.
        super.m_6810_(state, level, pos, newState, moved);
    }
}
