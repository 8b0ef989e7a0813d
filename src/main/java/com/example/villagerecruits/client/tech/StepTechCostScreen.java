/*
 * Third wizard step, editing the draft's five material amounts and its research points. Rows are
 * indexed 0 to 5 in LABELS order, and get and add map a row index to the matching draft field. Row
 * 5, and any index past 4, means research. Each row gets four buttons that call add with a small
 * or big step, and renderStep draws each row's label and current value.
 */
package com.example.villagerecruits.client.tech;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/** The materials paid once up front, and the research points earned over time. */
@OnlyIn(Dist.CLIENT)
public class StepTechCostScreen extends TechWizardScreen {

    public StepTechCostScreen(TechDraft draft) { super(draft, "What it costs"); }

    @Override protected int step() { return 3; }

    @Override
    protected String instruction() {
        return "Materials are paid once, up front, and refunded if cancelled. Research is TIME, not a material.";
    }

    @Override protected Screen previousScreen() { return new StepTechBranchScreen(draft); }
    @Override protected Screen nextScreen()     { return new StepTechRequiresScreen(draft); }

    /**
     * The order here must match the switch cases in get and add; index 5 is research and falls to
     * their default branch.
     */
    private static final String[] LABELS = {
            "Wood", "Stone", "Sand", "Wool", "Iron ingots", "Research"};

    private int get(int row) {
        return switch (row) {
            case 0 -> draft.wood;
            case 1 -> draft.stone;
            case 2 -> draft.sand;
            case 3 -> draft.wool;
            case 4 -> draft.ingots;
            default -> draft.research;
        };
    }

    private void add(int row, int delta) {
        switch (row) {
            case 0 -> draft.wood = clamp(draft.wood + delta, 0);
            case 1 -> draft.stone = clamp(draft.stone + delta, 0);
            case 2 -> draft.sand = clamp(draft.sand + delta, 0);
            case 3 -> draft.wool = clamp(draft.wool + delta, 0);
            case 4 -> draft.ingots = clamp(draft.ingots + delta, 0);
            // Research has a floor of 1 while materials have a floor of 0, so the buttons never
            // set research to zero.
            default -> draft.research = clamp(draft.research + delta, 1);
        }
    }

    private static int clamp(int v, int floor) {
        // Keeps v between floor and 1,000,000: research at 50 minus 100 gives -50 and becomes 1,
        // and wood at 999,950 plus 100 becomes 1,000,000.
        return Math.max(floor, Math.min(1_000_000, v));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop();

        for (int row = 0; row < LABELS.length; row++) {
            // Copied to a final local so each lambda keeps its own row.
            final int rowIndex = row;
            // Research steps ten times coarser than the materials.
            int small = rowIndex == 5 ? 100 : 10;
            int big = rowIndex == 5 ? 1000 : 100;
            // Rows are 20 pixels apart, starting 12 below the content top; renderStep uses the
            // same formula, so labels line up with their buttons.
            int ry = y + 12 + row * 20;
            // From left to right: the big minus at 110, the small minus at 136, then the value
            // drawn at 185, the small plus at 214 and the big plus at 236.
            m_142416_(new ExtendedButton(left + 110, ry, 24, 16, Component.m_237113_("-" + big),
                    b -> { add(rowIndex, -big); m_232761_(); }));
            m_142416_(new ExtendedButton(left + 136, ry, 20, 16, Component.m_237113_("-"),
                    b -> { add(rowIndex, -small); m_232761_(); }));
            m_142416_(new ExtendedButton(left + 214, ry, 20, 16, Component.m_237113_("+"),
                    b -> { add(rowIndex, small); m_232761_(); }));
            m_142416_(new ExtendedButton(left + 236, ry, 24, 16, Component.m_237113_("+" + big),
                    b -> { add(rowIndex, big); m_232761_(); }));
        }
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop();
        for (int row = 0; row < LABELS.length; row++) {
            int ry = y + 12 + row * 20;
            g.m_280488_(f_96547_, LABELS[row], left, ry + 4, row == 5 ? 0x55FF55 : 0xFFFFFF);
            g.m_280137_(f_96547_, String.valueOf(get(row)), left + 185, ry + 4, 0xFFFFFF);
        }
        // The note goes just under the last row, at y + 12 + 6 * 20 + 2 = y + 134.
        g.m_280488_(f_96547_, "This is the LEVEL 1 price. Later levels scale automatically.",
                left, y + 12 + LABELS.length * 20 + 2, 0xAAAAAA);
    }
}
