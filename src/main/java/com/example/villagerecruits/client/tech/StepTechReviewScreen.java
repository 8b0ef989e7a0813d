/*
 * Last wizard step, showing a summary of the draft, then sending it to the server as a C2SSaveTech
 * carrying the id and the draft's JSON text. The screen has two phases, held in sent. Before
 * sending, renderStep draws the summary and the next button reads Save. After sending, it shows
 * the verdict from VRClientCache and the button reads Done. Before sending, this screen resets
 * hasSaveResult and saveMessages in the shared cache; afterwards it only reads them.
 */
package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.network.C2SSaveTech;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** A summary of what was chosen, then the save. */
@OnlyIn(Dist.CLIENT)
public class StepTechReviewScreen extends TechWizardScreen {

    /** Once sent, the same screen flips to showing the verdict instead of a summary. */
    private boolean sent = false;

    public StepTechReviewScreen(TechDraft draft) { super(draft, "Check and save"); }

    @Override protected int step() { return 6; }

    @Override
    protected String instruction() {
        return "This writes a real datapack into this world and reloads. Zip its folder to share it.";
    }

    @Override protected Screen previousScreen() { return new StepTechUnlocksScreen(draft); }

    @Override protected String nextLabel() { return sent ? "Done" : "Save"; }

    @Override
    protected void onNext() {
        // On the second press the session is cleared only when a result has arrived and reports
        // success; a failed or unanswered save leaves TechEditorSession untouched.
        if (sent) {
            // Saved: clear the session. Either way go back to the editor home.
            if (VRClientCache.hasSaveResult && VRClientCache.saveOk) TechEditorSession.clear();
            f_96541_.m_91152_(new TechEditorHomeScreen());
            return;
        }
        // Reset before sending so renderStep shows "Saving..." until a new result sets
        // hasSaveResult, instead of showing an earlier save's verdict.
        VRClientCache.hasSaveResult = false;
        VRClientCache.saveMessages = List.of();
        VRNetwork.CHANNEL.sendToServer(new C2SSaveTech(draft.id, draft.toJson().toString()));
        // From here on each press takes the Done branch above, so the same screen cannot send
        // twice.
        sent = true;
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        final int left = panelLeft();
        final int y = contentTop();

        if (!sent) {
            g.m_280488_(f_96547_, clip(draft.name + "  (" + draft.id + ")", 300), left, y, 0xFFD700);
            String branch = draft.categoryEnum().display;
            g.m_280488_(f_96547_, clip(branch + ", tier " + draft.tier + ", "
                            + draft.levels + " level(s)", 300),
                    left, y + 14, 0xFFFFFF);
            // wrapped returns the y below the cost text, and the research line is drawn there.
            int ry = wrapped(g, "Costs: " + costLine(), left, y + 28, 300, 2, 0xFFFFFF);
            g.m_280488_(f_96547_, "Research: " + draft.research + " points", left, ry, 0xFFFFFF);
            ry = wrapped(g, draft.requires.isEmpty() ? "Requires nothing" : "Requires: " + String.join(", ", draft.requires), left, ry + 14, 300, 2, 0xFFFFFF);
            int items = draft.allItems().size();
            g.m_280488_(f_96547_, "Unlocks " + items + " item(s)", left, ry + 4,
                    items == 0 ? 0xAAAAAA : 0x55FF55);
            // Only a node with no items gets this extra line.
            if (items == 0) {
                // With no items the node only acts as a gateway to what lies behind it.
                wrapped(g, "With nothing to unlock it is a gateway: it shows only while something behind it does.",
                        left, ry + 16, 300, 2, 0xAAAAAA);
            }
            return;
        }

        // Covers the gap between sending and the server's reply.
        if (!VRClientCache.hasSaveResult) {
            g.m_280488_(f_96547_, "Saving...", left, y, 0xAAAAAA);
            return;
        }
        g.m_280488_(f_96547_, VRClientCache.saveOk ? "Saved" : "Not saved", left, y,
                VRClientCache.saveOk ? 0x55FF55 : 0xFF5555);
        int ry = y + 16;
        for (String message : VRClientCache.saveMessages) {
            for (FormattedCharSequence line
                    : f_96547_.m_92923_(Component.m_237113_(message), 300)) {
                g.m_280648_(f_96547_, line, left, ry, 0xFFFFFF);
                ry += 10;
                // Once ry passes 30 above the panel bottom, drawing stops, and any later lines and
                // messages are not shown.
                if (ry > panelBottom() - 30) return;
            }
        }
    }

    private String costLine() {
        StringBuilder sb = new StringBuilder();
        append(sb, draft.wood, "wood");
        append(sb, draft.stone, "stone");
        append(sb, draft.sand, "sand");
        append(sb, draft.wool, "wool");
        append(sb, draft.ingots, "iron");
        // Wood 20 and iron 5 with the rest at 0 give "20 wood, 5 iron"; all zero gives "nothing".
        // Research is shown on its own line.
        return sb.length() == 0 ? "nothing" : sb.toString();
    }

    private static void append(StringBuilder sb, int value, String label) {
        // Amounts of zero or less are left out, and a comma goes only between entries.
        if (value <= 0) return;
        if (sb.length() > 0) sb.append(", ");
        sb.append(value).append(' ').append(label);
    }
}
