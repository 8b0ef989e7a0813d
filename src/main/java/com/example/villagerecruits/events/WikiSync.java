package com.example.villagerecruits.events;

import com.example.villagerecruits.network.S2CWikiData;
import com.example.villagerecruits.technology.datapack.DatapackTechLoader;
import com.example.villagerecruits.wiki.WikiBuiltins;
import com.example.villagerecruits.wiki.WikiLoader;
import com.example.villagerecruits.wiki.WikiRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hub server-side per il sistema Codex.
 * <p>
 * Responsabilita':
 * <ul>
 *   <li>{@link AddReloadListenerEvent}: registra {@link WikiLoader} come
 *       reload listener datapack;</li>
 *   <li>{@link OnDatapackSyncEvent}: ricostruisce il registry e pusha
 *       al singolo player o broadcast a tutti;</li>
 *   <li>{@link #rebuild()}: API helper pubblica.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class WikiSync {

    private WikiSync() {}

    /**
     * Ricostruisce il registry: builtins + datapack.
     * <p>
     * Ogni chiamata azzera il registry prima di ripopolarlo.
     */
    public static void rebuild() {
        // Clearing first drops entries from the previous load. Datapack entries are applied after
        // the builtins.
        WikiRegistry.clear();
        WikiBuiltins.register();
        WikiLoader.applyLoaded();
    }

    @SubscribeEvent
    public static void onReload(AddReloadListenerEvent event) {
        // New loader instances are registered on every reload event.
        event.addListener(new WikiLoader());
        event.addListener(new DatapackTechLoader());
    }

    @SubscribeEvent
    public static void onSync(OnDatapackSyncEvent event) {
        // The rebuild runs on every sync, including a single player joining.
        rebuild();

        ServerPlayer one = event.getPlayer();
        // A null player means the sync targets everyone, so every online player gets the data.
        if (one != null) {
            S2CWikiData.send(one, false);
        } else {
            for (ServerPlayer p : event.getPlayerList().m_11314_()) {
                S2CWikiData.send(p, false);
            }
        }
    }
}
