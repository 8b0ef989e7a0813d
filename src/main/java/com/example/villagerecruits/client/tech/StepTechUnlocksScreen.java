/*
 * Lets the user list, per level, the items the technology gates, reading and changing the shared
 * TechDraft's unlock lists in place. Widget setup and renderStep both walk the first ROWS entries
 * of draft.unlocksAt(level) with the same 16-pixel row spacing, so the Price and remove buttons
 * line up with the drawn item ids. Changing level or removing an item rebuilds the widgets so the
 * rows match the list again. Adding or pricing an item hands the same draft and level to another
 * screen, which comes back here afterwards.
 */
package com.example.villagerecruits.client.tech;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Fifth wizard step: the items this technology locks, by level. */
@OnlyIn(Dist.CLIENT)
public class StepTechUnlocksScreen extends TechWizardScreen {

    /**
     * Rows shown at once; entries past this stay in the draft but get no buttons, only the count
     * drawn below the list.
     */
    private static final int ROWS = 6;

    /** Level currently being edited. */
    private int level = 1;

    public StepTechUnlocksScreen(TechDraft draft) {
        super(draft, "What it unlocks");
    }

    /**
     * Used when returning from the picker or price screens so the user lands on the level they
     * were editing; e.g. level 5 with draft.levels 3 becomes 3, and 0 becomes 1.
     */
    StepTechUnlocksScreen(TechDraft draft, int level) {
        this(draft);
        this.level = Math.max(1, Math.min(draft.levels, level));
    }

    @Override protected int step() { return 5; }
    @Override protected String instruction() {
        return "Items a village cannot buy, issue or make until it has researched this. "
                + "Players can still craft them.";
    }
    @Override protected Screen previousScreen() { return new StepTechRequiresScreen(draft); }
    @Override protected Screen nextScreen() { return new StepTechReviewScreen(draft); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop();

        // Level stepper.
        if (draft.levels > 1) {
            m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                    left, y, 20, 16, Component.m_237113_("<"), b -> {
                // The widgets are rebuilt after the change so the row buttons are recreated for
                // the new level's list.
                level = Math.max(1, level - 1); m_232761_(); }));
            m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                    left + 96, y, 20, 16, Component.m_237113_(">"), b -> {
                level = Math.min(draft.levels, level + 1); m_232761_(); }));
        }
        m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                left + 200, y, 100, 16, Component.m_237113_("+ Add item"), b ->
                f_96541_.m_91152_(new TechItemPickerScreen(draft, level))));

        List<TechDraft.Unlock> list = draft.unlocksAt(level);
        for (int row = 0; row < ROWS && row < list.size(); row++) {
            final TechDraft.Unlock unlock = list.get(row);
            // Rows start 22 pixels under the stepper and are 16 apart, the same formula renderStep
            // uses for the text.
            int ry = y + 22 + row * 16;
            m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                    left + 210, ry, 60, 14, Component.m_237113_("Price"), b ->
                    f_96541_.m_91152_(new TechUnlockPriceScreen(draft, level, unlock))));
            // Each remove button captures its own Unlock; List.remove(Object) with Unlock's
            // default identity equality drops that exact entry even if another shares its item id.
            m_142416_(new net.minecraftforge.client.gui.widget.ExtendedButton(
                    left + 274, ry, 26, 14, Component.m_237113_("x"), b -> {
                draft.unlocksAt(level).remove(unlock); m_232761_(); }));
        }
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop();
        if (draft.levels > 1) {
            g.m_280137_(f_96547_, "Level " + level + " / " + draft.levels,
                    left + 58, y + 4, 0xFFFFFF);
        } else {
            g.m_280488_(f_96547_, "Unlocked items", left, y + 4, 0xFFFFFF);
        }

        List<TechDraft.Unlock> list = draft.unlocksAt(level);
        if (list.isEmpty()) {
            g.m_280488_(f_96547_, "Nothing yet. An empty technology is legal - it becomes a", left, y + 26, 0xAAAAAA);
            g.m_280488_(f_96547_, "gateway that others can be put behind.", left, y + 36, 0xAAAAAA);
        }

        for (int row = 0; row < ROWS && row < list.size(); row++) {
            TechDraft.Unlock unlock = list.get(row);
            int ry = y + 22 + row * 16;
            String id = unlock.itemId;
            String shown = id;
            while (f_96547_.m_92895_(shown) > 170 && shown.length() > 4) shown = shown.substring(1);
            if (!shown.equals(id)) shown = "..." + shown;
            g.m_280488_(f_96547_, clip(shown, 170), left, ry + 3, 0xFFFFFF);
            // An unlock with no price map shows "auto" in grey; one with any price map, even an
            // empty one, shows "set" in green.
            g.m_280488_(f_96547_, unlock.isAutoPriced() ? "auto" : "set",
                    left + 175, ry + 3, unlock.isAutoPriced() ? 0xAAAAAA : 0x55FF55);
        }
        // Fixed position under the full ROWS block (y + 118 for six rows), so the overflow note
        // does not move with the list length.
        int below = y + 22 + ROWS * 16 + 2;
        if (list.size() > ROWS) {
            g.m_280488_(f_96547_, clip("(" + (list.size() - ROWS) + " more - remove some to see them)", 300),
                    left, below, 0xFF5555);
        }

        // Counts entries over all levels, so an item listed at two levels counts twice.
        int total = draft.allItems().size();
        g.m_280488_(f_96547_, total + " item(s) across all levels", left, below + 12, 0xAAAAAA);
    }
}
