package com.example.villagerecruits.client.tech;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The one piece of cross-screen state: the wizard screen to resume, held in a
 * static field because every wizard screen is a fresh instance.
 */
@OnlyIn(Dist.CLIENT)
public final class TechEditorSession {

    /**
     * Holds at most one screen; each remember replaces the previous one.
     */
    private static Screen resume = null;

    private TechEditorSession() { }

    static void remember(Screen screen) { resume = screen; }
    static Screen resume() { return resume; }
    static void clear() { resume = null; }

    /** Forgets the remembered screen. */
    public static void reset() { resume = null; }
}
