package com.example.villagerecruits.client.editor;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Shared screen chrome for the editor wizards.
 *
 * <p>Subclasses implement {@link #renderStep(GuiGraphics,int,int,float)} to
 * draw their step content into the panel. The header, footer buttons, gating
 * and close persistence live here.
 *
 * <p>Step bodies should lay out from {@link #panelLeft()}/{@link #panelTop()}
 * rather than absolute screen coords, so they follow GUI-scale and
 * window-size changes.
 */
@OnlyIn(Dist.CLIENT)
public abstract class EditorWizardScreen extends Screen {

    // ---- Shared geometry -------------------------------------------------
    public static final int PANEL_W = 300;

    // ---- Shared colours --------------------------------------------------
    public static final int COL_TITLE = 0xFFD700;
    public static final int COL_TEXT  = 0xFFFFFF;
    public static final int COL_HINT  = 0xAAAAAA;
    public static final int COL_WARN  = 0xFF5555;
    public static final int COL_OK    = 0x55FF55;

    private ExtendedButton nextButton;

    protected EditorWizardScreen(String title) {
        super(Component.m_237113_(title));
    }

    // ---- Subclass contract ------------------------------------------------

    /** Total step count, for the "Step X of N" subtitle. */
    protected abstract int steps();

    /** Subclass persists its draft into the session when the screen closes. */
    protected abstract void rememberOnClose();

    // ---- Subclass hooks (have defaults) ----------------------------------

    /** Current 1-based step label; {@code 0} = hide the "Step X of N" line. */
    protected int step() { return 0; }

    /** Subtitle under the title. Default is "Step X of N" when
     *  {@link #step()} is positive, otherwise empty. */
    protected String subtitle() {
        // With step() at 3 and steps() at 7 this reads "Step 3 of 7"; a step of 0 or below gives
        // an empty subtitle.
        return step() > 0 ? "Step " + step() + " of " + steps() : "";
    }

    /** Human prose explaining what the user should do on this step. Keep it
     *  action-oriented ("Pick a parent faction"), not descriptive of the UI. */
    protected abstract String instruction();

    /** Where BACK goes. */
    protected abstract Screen previousScreen();

    /** Where NEXT goes; null means this is the last step and {@link #onNext}
     *  must be overridden to do something (e.g. save + close) instead. */
    protected Screen nextScreen() { return null; }

    /** NEXT handler; by default opens {@link #nextScreen()} if there is one.
     *  Override to finalize on the last step. */
    protected void onNext() {
        Screen next = nextScreen();
        if (next != null && f_96541_ != null) f_96541_.m_91152_(next);
    }

    /** Gate the NEXT button. */
    protected boolean canAdvance() { return true; }

    /** Red explanation shown when {@link #canAdvance()} is false; null = none. */
    protected String blockedReason() { return null; }

    /** NEXT button label. Override to e.g. {@code "Create"} on the last step. */
    protected String nextLabel() { return "Next >"; }

    /** Whether NEXT is available at all. Override false to hide it. */
    protected boolean hasNext() { return true; }

    /** BACK button label. Override to e.g. {@code "< Cancel"} when
     *  previousScreen() doesn't return to a prior step. */
    protected String backLabel() { return "< Back"; }

    // ---- Panel layout ----------------------------------------------------
    protected int panelLeft()  { return this.f_96543_ / 2 - PANEL_W / 2; }
    /**
     * The panel is centred on a 210px band, but its top never goes above y=16. A 240px-high window
     * gives 120 - 105 = 15, so the top is pushed down to 16 to keep the title on screen.
     */
    protected int panelTop()   { return Math.max(16, this.f_96544_ / 2 - 105); }
    /**
     * Title, subtitle and two instruction lines end at top + 46 (26 + 2 * 10), so step bodies
     * start there.
     */
    protected int contentTop() { return panelTop() + 46; }
    /**
     * Both footer buttons sit on this line, 195px below the panel top.
     */
    protected int panelBottom(){ return panelTop() + 195; }

    // ---- Lifecycle -------------------------------------------------------
    @Override
    protected void m_7856_() {
        // Init can run more than once. Clearing the field first means a step whose hasNext() is
        // false never keeps a reference to a button from an earlier layout.
        nextButton = null;
        this.m_142416_(new ExtendedButton(panelLeft(), panelBottom(), 90, 20,
            Component.m_237113_(backLabel()), b -> {
                // This always leaves for previousScreen() and never checks canAdvance(), so BACK
                // works even when the step is incomplete.
                if (f_96541_ != null) f_96541_.m_91152_(previousScreen());
            }));

        if (hasNext()) {
            nextButton = this.m_142416_(new ExtendedButton(panelLeft() + PANEL_W - 90, panelBottom(),
                90, 20, Component.m_237113_(nextLabel()), b -> {
                    // Gating is checked again on click, because the button's active flag is only
                    // refreshed during render.
                    if (canAdvance()) onNext();
                }));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int top = panelTop();

        g.m_280137_(this.f_96547_, this.f_96539_.getString(), cx, top, COL_TITLE);
        g.m_280137_(this.f_96547_, subtitle(), cx, top + 12, COL_HINT);

        // Instruction — max 2 lines under the title.
        List<FormattedCharSequence> lines =
            this.f_96547_.m_92923_(Component.m_237113_(instruction()), PANEL_W);
        int y = top + 26;
        // Anything past two lines is dropped, so a longer instruction cannot run into the body at
        // contentTop().
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.m_280364_(this.f_96547_, lines.get(i), cx, y, COL_HINT);
            y += 10;
        }

        // The gate is re-evaluated every frame, so edits to the draft enable or disable NEXT
        // without re-running init.
        if (nextButton != null) nextButton.f_93623_ = canAdvance();

        // Subclass body — drawn before the base render() so the buttons sit
        // on top of it.
        renderStep(g, mouseX, mouseY, partialTicks);

        super.m_88315_(g, mouseX, mouseY, partialTicks);

        // This is drawn after the base render so it sits over the widgets, 14px above the buttons.
        String blocked = canAdvance() ? null : blockedReason();
        if (blocked != null) {
            g.m_280137_(this.f_96547_, blocked, cx, panelBottom() - 14, COL_WARN);
        }
    }

    /** Draw the step's body content into the panel region (below
     *  {@link #contentTop()}). Called after the background, before widgets. */
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) { }

    // ---- Draw helpers for step bodies -------------------------------------

    /** Clip {@code s} (appending "...") to fit {@code maxWidth}, so long text
     *  can't overflow the panel. */
    protected String clip(String s, int maxWidth) {
        if (s == null) return "";
        if (this.f_96547_.m_92895_(s) <= maxWidth) return s;
        String dots = "...";
        // Characters are trimmed from the end until the text plus "..." fits. If even "..." is too
        // wide, the loop empties s and returns "..." alone.
        while (!s.isEmpty() && f_96547_.m_92895_(s + dots) > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + dots;
    }

    /** Draw {@code s} wrapped to {@code maxWidth}, at most {@code maxLines}.
     *  Returns the y just below what was drawn — useful for stacking sections. */
    protected int wrapped(GuiGraphics g, String s, int x, int y, int maxWidth, int maxLines, int col) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(s), maxWidth);
        int drawn = 0;
        for (FormattedCharSequence line : lines) {
            // A maxLines of 0 draws nothing and returns y unchanged.
            if (drawn >= maxLines) break;
            g.m_280648_(this.f_96547_, line, x, y + drawn * 10, col);
            drawn++;
        }
        // Each line advances 10px, so drawing 3 lines from y=50 returns 80.
        return y + drawn * 10;
    }

    // ---- Close persistence -----------------------------------------------
    @Override
    public void m_7379_() {
        // The draft is stored before the base close logic runs.
        rememberOnClose();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }
}
