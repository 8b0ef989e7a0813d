/*
 * First wizard step, binding three EditBoxes to the draft's id, name and description. Each box
 * writes its text into the draft on every change, and the id is trimmed and lowercased with
 * Locale.ROOT first. canAdvance and blockedReason share the same checks. The id must pass
 * InGameTechPack.refusal and, for a new technology, must not match a key in
 * VRClientCache.techDrafts, and the name must not be blank. Back leads to TechEditorHomeScreen and
 * forward to StepTechBranchScreen.
 */
package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.technology.datapack.InGameTechPack;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** What the technology is called: its id, name and description. */
@OnlyIn(Dist.CLIENT)
public class StepTechIdentityScreen extends TechWizardScreen {

    private EditBox idField;
    private EditBox nameField;
    private EditBox descField;

    /** Opened against an existing technology: warn that changing the id abandons its progress. */
    private final boolean existing;

    public StepTechIdentityScreen(TechDraft draft) {
        super(draft, "Name it");
        // Decided once, from the id at construction, so typing a new id later does not switch the
        // screen between new and existing.
        this.existing = draft.id != null && !draft.id.isEmpty();
    }

    @Override protected int step() { return 1; }

    @Override
    protected String instruction() {
        return "The id is how the game and /vrtech refer to it. The name is what players read in the research screen.";
    }

    @Override protected Screen previousScreen() { return new TechEditorHomeScreen(); }
    @Override protected Screen nextScreen()     { return new StepTechBranchScreen(draft); }

    /**
     * Both conditions are the ones blockedReason reports, checked in the same order.
     */
    @Override
    protected boolean canAdvance() { return idProblem() == null && !draft.name.isBlank(); }

    @Override
    protected String blockedReason() {
        String problem = idProblem();
        if (problem != null) return problem;
        if (draft.name.isBlank()) return "Give it a name.";
        return null;
    }

    private String idProblem() {
        // Before m_7856_ builds the field, idField is null and the draft's id is checked; after
        // that the box's raw text is checked, untrimmed and with its original case.
        String raw = idField == null ? draft.id : idField.m_94155_();
        String why = InGameTechPack.refusal(raw);
        if (why != null) return why;

        // Only a new technology is checked for colliding with one that already exists.
        String id = InGameTechPack.sanitize(raw);
        // When sanitize returns null no collision check runs. An existing technology skips the
        // check, so keeping its own id is not reported as a clash.
        if (!existing && id != null && VRClientCache.techDrafts.containsKey(id)) {
            return "A technology called '" + id + "' already exists here.";
        }
        return null;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop();

        idField = new EditBox(f_96547_, left, y + 10, 300, 16, Component.m_237113_("id"));
        // Length limits are 32 for the id, 48 for the name and 170 for the description.
        idField.m_94199_(32);
        idField.m_94144_(draft.id == null ? "" : draft.id);
        // The box keeps what was typed, and only the draft receives the cleaned form: " Farm_1 "
        // is stored as "farm_1".
        idField.m_94151_(s -> draft.id = s.trim().toLowerCase(Locale.ROOT));
        m_142416_(idField);

        nameField = new EditBox(f_96547_, left, y + 46, 300, 16, Component.m_237113_("name"));
        nameField.m_94199_(48);
        nameField.m_94144_(draft.name == null ? "" : draft.name);
        nameField.m_94151_(s -> draft.name = s);
        m_142416_(nameField);

        descField = new EditBox(f_96547_, left, y + 82, 300, 16, Component.m_237113_("desc"));
        descField.m_94199_(170);
        descField.m_94144_(draft.description == null ? "" : draft.description);
        descField.m_94151_(s -> draft.description = s);
        m_142416_(descField);
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop();
        g.m_280488_(f_96547_, "Id", left, y, 0xFFFFFF);
        g.m_280488_(f_96547_, "Name", left, y + 36, 0xFFFFFF);
        g.m_280488_(f_96547_, "Description", left, y + 72, 0xFFFFFF);

        // The warning text depends on whether the screen was opened on an existing technology.
        String warn = existing
                ? "Changing the id abandons what factions already researched under the old one."
                : "Pick it carefully - the id cannot be changed later without losing progress.";
        // The value wrapped returns is used as the y of the hint line below the warning.
        int after = wrapped(g, warn, left, y + 104, 300, 2, 0xFF5555);
        g.m_280488_(f_96547_, "Lowercase letters, numbers and _ only.", left, after, 0xAAAAAA);
    }
}
