/*
 * Cancels right-clicks on trapdoors that lie inside a village Works footprint when the config flag
 * is on. Players with permission level 2 or higher are exempt. Each check returns early, and the
 * event is cancelled only after all of them pass.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.VillageFireProtection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Blocca il click destro sulle Trapdoor nei Works del villaggio per i player non-OP,
 * se abilitato in config.
 */
@Mod.EventBusSubscriber
public final class VillageTrapdoorLock {

    /**
     * All members are static, so no instance is needed.
     */
    private VillageTrapdoorLock() {}

    /**
     * LOWEST priority means this handler runs after all higher-priority handlers for the same
     * click.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!VRConfig.COMMON.VILLAGE_TRAPDOORS_LOCKED.get()) return;
        // Only server players are checked, so the cancel is decided server-side.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // OP level 2 bypassa il blocco.
        if (sp.m_20310_(2)) return;

        BlockState state = event.getLevel().m_8055_(event.getPos());
        // Subclasses of TrapDoorBlock are caught as well.
        if (!(state.m_60734_() instanceof TrapDoorBlock)) return;

        if (!VillageFireProtection.isInWorksFootprint(event.getLevel(), event.getPos())) {
            return;
        }

        // Cancelling the event stops the trapdoor from being used by this click.
        event.setCanceled(true);
    }
}
