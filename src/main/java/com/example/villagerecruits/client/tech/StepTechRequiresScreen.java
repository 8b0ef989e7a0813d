/*
 * Fourth wizard step, listing the nodes in VRClientCache.techCatalogue so entries can be toggled
 * in the draft's requires list. options leaves out the node whose key equals the draft id. Both
 * m_7856_ and renderStep walk the same ROWS-sized window of that list, starting at scroll, so each
 * button lines up with the row drawn beside it. The mouse wheel handler moves the window and then
 * calls m_232761_.
 */
package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.network.S2CTechEditorData;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.technology.TechCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/** The nodes it waits behind. Any branch, but a cross-branch one draws no line in the tree. */
@OnlyIn(Dist.CLIENT)
public class StepTechRequiresScreen extends TechWizardScreen {

    /**
     * Six visible rows, each 16 pixels tall.
     */
    private static final int ROWS = 6;
    private int scroll = 0;

    public StepTechRequiresScreen(TechDraft draft) { super(draft, "What comes first"); }

    @Override protected int step() { return 4; }

    @Override
    protected String instruction() {
        return "Any branch may be required, not just yours - but a cross-branch one draws no line in the tree.";
    }

    @Override protected Screen previousScreen() { return new StepTechCostScreen(draft); }
    @Override protected Screen nextScreen()     { return new StepTechUnlocksScreen(draft); }

    /**
     * Matches a stored category name to a TechCategory ignoring case and returns its display text;
     * an unknown name is returned as it is.
     */
    private static String branchName(String raw) {
        for (TechCategory c : TechCategory.values()) {
            if (c.name().equalsIgnoreCase(raw)) return c.display;
        }
        return raw;
    }

    /** Every loaded node except the one being edited. */
    private List<S2CTechEditorData.Entry> options() {
        List<S2CTechEditorData.Entry> out = new ArrayList<>();
        for (S2CTechEditorData.Entry e : VRClientCache.techCatalogue) {
            // If draft.id is null, equals returns false and no entry is skipped.
            if (e.key().equals(draft.id)) continue;
            out.add(e);
        }
        return out;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With 10 options max is 4; scroll 3 with delta -2 gives 3 - (-2) = 5, which is cut to 4.
        // The int cast truncates, so a delta of 0.5 does not move the list.
        int max = Math.max(0, options().size() - ROWS);
        scroll = Math.max(0, Math.min(max, scroll - (int) delta));
        // Rebuild so the Add/Remove buttons follow the visible rows.
        m_232761_();
        // Returns true for any delta, so the scroll event counts as handled.
        return true;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop() + 12;

        List<S2CTechEditorData.Entry> list = options();
        // The loop stops at whichever runs out first, the six rows or the list; with 4 options
        // only 4 buttons are made.
        for (int row = 0; row < ROWS && row + scroll < list.size(); row++) {
            S2CTechEditorData.Entry entry = list.get(row + scroll);
            int ry = y + row * 16;
            boolean on = draft.requires.contains(entry.key());
            // The button's label comes from the state when the buttons were built.
            m_142416_(new ExtendedButton(left + 250, ry, 50, 14,
                    Component.m_237113_(on ? "Remove" : "Add"), b -> {
                        // The list is checked again at click time instead of using on, so the
                        // toggle follows the draft's current state.
                        if (draft.requires.contains(entry.key())) draft.requires.remove(entry.key());
                        else draft.requires.add(entry.key());
                        m_232761_();
                    }));
        }
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop() + 12;
        List<S2CTechEditorData.Entry> list = options();

        for (int row = 0; row < ROWS && row + scroll < list.size(); row++) {
            S2CTechEditorData.Entry entry = list.get(row + scroll);
            int ry = y + row * 16;
            boolean on = draft.requires.contains(entry.key());

            String label = entry.display();
            // A node from a different branch than the draft's, compared ignoring case, gets its
            // branch name appended.
            if (!entry.category().equalsIgnoreCase(draft.category)) {
                label += " (" + branchName(entry.category()) + ")";
            }
            // Green when required, white when offered, grey otherwise; a required node that is not
            // offered stays green and still gets the red "absent" tag.
            int colour = on ? 0x55FF55 : entry.offered() ? 0xFFFFFF : 0xAAAAAA;
            // The label is clipped to 126 and the key to 61, so each fits before the next column
            // at left + 130 and left + 197.
            g.m_280488_(f_96547_, clip(label, 126), left, ry + 3, colour);
            g.m_280488_(f_96547_, clip(entry.key(), 61), left + 130, ry + 3, 0xAAAAAA);
            if (!entry.offered()) {
                g.m_280488_(f_96547_, "absent", left + 197, ry + 3, 0xFF5555);
            }
        }

        int listBottom = y + ROWS * 16;
        // The hint only shows when there are more options than the six rows.
        if (list.size() > ROWS) {
            g.m_280488_(f_96547_, "scroll for more", left, listBottom + 2, 0xAAAAAA);
        }

        // An empty list is described as a root node of its branch.
        String chosen = draft.requires.isEmpty() ? "Requires nothing - it starts at the root of its branch."
                : "Requires: " + String.join(", ", draft.requires);
        wrapped(g, chosen, left, listBottom + 14, 300, 2, 0xFFFFFF);
    }
}
