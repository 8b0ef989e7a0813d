package com.example.villagerecruits.client.tech;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client entry point for the technology editor.
 */
@OnlyIn(Dist.CLIENT)
public final class TechEditorClient {

    private TechEditorClient() { }

    /**
     * Resume mid-edit if there is something to resume, otherwise open the list.
     */
    public static void openHome() {
        // A remembered wizard screen takes priority, so reopening the editor continues the edit.
        // Closing the home list clears it.
        Screen resume = TechEditorSession.resume();
        net.minecraft.client.Minecraft.m_91087_()
                .m_91152_(resume != null ? resume : new TechEditorHomeScreen());
    }
}
