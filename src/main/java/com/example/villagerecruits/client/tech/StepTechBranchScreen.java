/*
 * Second wizard step, between the identity and cost screens, where a TechDraft gets its branch,
 * tier and level count. One branch button is built per TechCategory value, and each stores that
 * enum's name in draft.category. The +/- buttons keep tier within 1 to 8 and levels within 1 to
 * 10. Each button edits the shared draft and then calls m_232761_, and renderStep reads the draft
 * back to show the current values.
 */
package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.technology.TechCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Where the node sits and how deep it goes.
 *
 * <p>The category here is only a <b>tab</b> label: the column a node is drawn in comes
 * from what it requires, not from this.
 */
@OnlyIn(Dist.CLIENT)
public class StepTechBranchScreen extends TechWizardScreen {

    public StepTechBranchScreen(TechDraft draft) { super(draft, "Where it sits"); }

    /**
     * Identity is step 1 and cost is step 3, so this screen is step 2.
     */
    @Override protected int step() { return 2; }

    @Override
    protected String instruction() {
        return "The branch is the tab it appears under. Levels are how many times it can be researched.";
    }

    @Override protected Screen previousScreen() { return new StepTechIdentityScreen(draft); }
    @Override protected Screen nextScreen()     { return new StepTechCostScreen(draft); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop();

        // ── Branch ──
        int x = left;
        for (TechCategory c : TechCategory.values()) {
            TechCategory cat = c;
            // The handler stores cat.name(), the enum constant name, while the button shows its
            // display text.
            m_142416_(new ExtendedButton(x, y + 10, 72, 16, Component.m_237113_(c.display), b -> {
                draft.category = cat.name();
                m_232761_();
            }));
            // Buttons are 72 wide and placed 74 apart, leaving a 2 pixel gap; three categories
            // would start at left, left + 74 and left + 148.
            x += 74;
        }

        // ── Tier ──
        m_142416_(new ExtendedButton(left, y + 54, 20, 16, Component.m_237113_("-"),
                b -> { draft.tier = Math.max(1, draft.tier - 1); m_232761_(); }));
        // The + button sits 60 to the right of the - button, leaving room for the value that
        // renderStep centres at left + 40.
        m_142416_(new ExtendedButton(left + 60, y + 54, 20, 16, Component.m_237113_("+"),
                b -> { draft.tier = Math.min(8, draft.tier + 1); m_232761_(); }));

        // ── Levels ──
        m_142416_(new ExtendedButton(left, y + 88, 20, 16, Component.m_237113_("-"),
                b -> { draft.levels = Math.max(1, draft.levels - 1); draft.trimToLevels(); m_232761_(); }));
        // Only the minus button above calls draft.trimToLevels, right after the count drops;
        // raising the count, capped at 10, calls nothing extra.
        m_142416_(new ExtendedButton(left + 60, y + 88, 20, 16, Component.m_237113_("+"),
                b -> { draft.levels = Math.min(10, draft.levels + 1); m_232761_(); }));
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop();

        g.m_280488_(f_96547_, "Branch", left, y, 0xFFFFFF);
        // The stored enum name is turned back into its display text through draft.categoryEnum().
        String cat = "Selected: " + draft.categoryEnum().display;
        g.m_280488_(f_96547_, cat, left, y + 30, 0x55FF55);

        // Each label sits 10 pixels above its button row, at y + 54 or y + 88, and each value sits
        // 4 below the row top, between the - and + buttons.
        g.m_280488_(f_96547_, "Tier", left, y + 54 - 10, 0xFFFFFF);
        g.m_280137_(f_96547_, String.valueOf(draft.tier), left + 40, y + 54 + 4, 0xFFFFFF);

        g.m_280488_(f_96547_, "Levels", left, y + 88 - 10, 0xFFFFFF);
        g.m_280137_(f_96547_, String.valueOf(draft.levels), left + 40, y + 88 + 4, 0xFFFFFF);

        // Explain beside the tier that the branch does not decide the column.
        wrapped(g, "Only a label. The column a node draws in comes from what it requires.",
                left + 90, y + 54, 210, 2, 0xAAAAAA);
        // The buttons keep levels at 1 or more, so any count other than 1 gets the second hint.
        wrapped(g, draft.levels == 1 ? "One level: a plain on/off unlock."
                        : "Each level unlocks its own items.",
                left + 90, y + 88, 210, 2, 0xAAAAAA);
    }
}
