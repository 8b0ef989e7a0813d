/*
 * Keeps an invisible merchant post registered in MerchantPosts by position. A placement on the
 * server adds the record and schedules a tick one tick later. A player placement puts the position
 * in HAND_PLACED, so that tick only consumes the entry; a post placed any other way loses its
 * block through removeBlockKeepingRecord while its record stays. Turning the block into a
 * different block unregisters the position only when MerchantPosts.unregisterOnBlockRemoval()
 * allows it.
 */
package com.example.villagerecruits.blocks;

import com.example.villagerecruits.economy.merchant.MerchantPosts;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The merchant's stand marker: an invisible block registered in {@link MerchantPosts},
 * where the nearest village's merchant stands instead of wandering.
 */
public class MerchantPostBlock extends InvisibleMarkerBlock {

    public MerchantPostBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Stops when the old state was already this block, so a state change of the same block
        // neither registers again nor schedules another tick.
        if (state.m_60713_(oldState.m_60734_())) return;
        if (level instanceof ServerLevel server) {
            MerchantPosts.add(server, pos);
            server.m_186460_(pos, this, 1);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Removing the entry here, rather than only checking it, means a later placement at the
        // same position that no player made is not taken for a hand placement.
        if (HAND_PLACED.remove(pos.m_7949_())) return;
        // Posts not placed by a player lose their block but keep their registration.
        if (!level.m_8055_(pos).m_60713_(this)) return;
        MerchantPosts.removeBlockKeepingRecord(level, pos);
    }

    private static final Set<BlockPos> HAND_PLACED = Collections.synchronizedSet(new HashSet<>());

    /** Confirms the registration to the player who placed the post. */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Recorded before the early returns, so the pending tick spares the block whoever or
        // whatever placed it.
        HAND_PLACED.add(pos.m_7949_());
        if (!(level instanceof ServerLevel)) return;
        if (!(placer instanceof ServerPlayer sp)) return;
        sp.m_213846_(Component.m_237113_(
                "§b[merchant post] §7registered at " + pos.m_123344_()
                + " - the nearest village's merchant will stand here instead of wandering."));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change of the same block leaves the registration alone.
        if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel server) {
            if (MerchantPosts.unregisterOnBlockRemoval()) {
                MerchantPosts.remove(server, pos);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
