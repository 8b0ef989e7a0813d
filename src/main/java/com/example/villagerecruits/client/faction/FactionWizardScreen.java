package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.client.editor.EditorWizardScreen;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Faction-wizard chrome on the shared {@link EditorWizardScreen} base. Holds the faction
 *  draft and the faction step count. */
@OnlyIn(Dist.CLIENT)
public abstract class FactionWizardScreen extends EditorWizardScreen {
    /**
     * This drives the "of N" in the subtitle and must match the number of faction wizard steps.
     */
    protected static final int STEPS = 7;

    protected final FactionDraft draft;

    protected FactionWizardScreen(FactionDraft draft, String title) {
        super(title);
        this.draft = draft;
    }

    /**
     * Every faction step reports the same total; each screen only varies step().
     */
    @Override protected int steps() { return STEPS; }

    /** Persist the draft into the session (the base calls this on every close). */
    @Override protected void rememberOnClose() { FactionEditorSession.remember(this); }
}
