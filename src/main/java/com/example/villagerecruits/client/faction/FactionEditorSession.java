package com.example.villagerecruits.client.faction;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The faction wizard's cross-screen state: the wizard screen to resume, held in a static field
 * because every wizard screen is a fresh instance.
 */
@OnlyIn(Dist.CLIENT)
public final class FactionEditorSession {

    private static Screen resume = null;

    private FactionEditorSession() { }

    static void remember(Screen screen) { resume = screen; }
}
