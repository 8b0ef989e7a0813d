/*
 * Declares the key mapping that opens the wiki and registers it on the mod event bus when key
 * mappings are registered. OPEN_WIKI is a public static instance, so other client code can read
 * its binding, as the reminder does.
 */
package com.example.villagerecruits.client.wiki;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The key that opens the wiki.
 *
 * IN_GAME scoped, so it does not fire while a menu is open.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WikiKeys {

    /**
     * This translation key groups the mapping under its own section of the controls list.
     */
    public static final String CATEGORY = "key.categories.village_recruits";

    /**
     * The key code 73 is only the default, and players can rebind the key or clear it.
     */
    public static final KeyMapping OPEN_WIKI = new KeyMapping(
            "key.village_recruits.wiki",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            73,
            CATEGORY);

    private WikiKeys() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_WIKI);
    }
}
