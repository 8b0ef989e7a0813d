package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.client.editor.EditorWizardScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The screen frame every Tech Tree editor screen shares. On close the screen is
 * remembered in TechEditorSession.
 */
@OnlyIn(Dist.CLIENT)
public abstract class TechWizardScreen extends EditorWizardScreen {

    /**
     * All Tech Tree editor screens report this same step count to the shared frame.
     */
    protected static final int STEPS = 6;

    protected final TechDraft draft;

    protected TechWizardScreen(TechDraft draft, String title) {
        super(title);
        this.draft = draft;
    }

    @Override protected int steps() { return STEPS; }

    /**
     * Hands this screen, with the draft it holds, to TechEditorSession.
     */
    @Override protected void rememberOnClose() { TechEditorSession.remember(this); }

    protected Screen self() { return this; }
}
