package com.example.villagerecruits.client.wiki;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.wiki.WikiManual;

import net.minecraft.world.InteractionResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Right-clicking the wiki book opens the wiki.
 *
 * The event is cancelled so the book is never actually used, and its result is set to
 * SUCCESS.
 *
 * Sneaking with the book is left alone. The whole thing can be turned off with a config flag.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", value = Dist.CLIENT)
public final class WikiBookHandler {

    private WikiBookHandler() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // A null level is skipped before anything else is read.
        if (event.getLevel() == null || !event.getLevel().m_5776_()) return;
        if (!VRConfig.COMMON.WIKI_BOOK_OPENS_WIKI.get()) return;
        if (event.getEntity() == null) return;
        if (event.getEntity().m_6144_()) return; // let them put it away
        // Any other item in hand passes through untouched.
        if (!WikiManual.isManual(event.getItemStack())) return;

        // Cancelling stops the book's own use. The cancellation result is what the click then
        // reports.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        WikiScreen.openNow();
    }
}
