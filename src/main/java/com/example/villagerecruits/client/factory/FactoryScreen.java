package com.example.villagerecruits.client.factory;

import com.example.villagerecruits.network.S2CFactoryData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The Factory screen: a centred panel showing the server-sent rows, sized to
 * the window and scrolling when the rows don't fit.
 */
public class FactoryScreen extends Screen {

    private S2CFactoryData data;

    private static final int W       = 260;
    private static final int ROW     = 12;
    private static final int PAD     = 8;
    private static final int MARGIN  = 16;   // breathing room at every window edge
    private static final int BAR_W   = 4;

    private static final int C_NEUTRAL = 0xFFB0B0B0;
    private static final int C_GOOD    = 0xFF62D96B;
    private static final int C_WARN    = 0xFFE8C34A;
    private static final int C_BAD     = 0xFFE86A5A;
    private static final int C_HEAD    = 0xFF7FD4FF;

    /**
     * Scroll is re-clamped on every frame, because a resize or a new payload can shrink
     * maxScroll().
     */
    private double scroll;                    // [0, maxScroll]
    private List<S2CFactoryData.Row> shown;   // rows wrapped once per payload, not per frame

    public FactoryScreen(S2CFactoryData data) {
        super(Component.m_237113_(data.title));
        this.data = data;
    }

    /**
     * Replace the content in place instead of closing and reopening.
     */
    public void refresh(S2CFactoryData fresh) {
        // A null or invalid payload is ignored and the current content stays on screen.
        if (fresh != null && fresh.valid) {
            this.data = fresh;
            // The wrapped-row cache belongs to the old payload and must be dropped.
            this.shown = null;   // re-wrap from the new payload
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    /** Data rows with long label-less notes wrapped once and cached. */
    private List<S2CFactoryData.Row> rows() {
        if (shown != null) return shown;
        // Raw rows are returned without caching them, so wrapping happens once the font is
        // available.
        if (f_96547_ == null) return data.rows;   // no font yet; wrap on a later call
        // This equals the widest note line: the row right edge with a scrollbar (W - PAD - 6 =
        // 246) minus the note start (PAD + 6 = 14).
        final int noteWidth = 232;
        List<S2CFactoryData.Row> out = new ArrayList<>(data.rows.size());
        for (S2CFactoryData.Row r : data.rows) {
            // A wrapped continuation keeps the note's tone and loses the bar.
            boolean note = (r.label == null || r.label.isBlank()) && r.tone != 4;
            if (note && r.value != null && !r.value.isEmpty() && f_96547_.m_92895_(r.value) > noteWidth) {
                List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(r.value), noteWidth);
                for (FormattedCharSequence l : lines) {
                    // A bar of -1 fails drawRow's bar >= 0 check, so continuation lines never draw
                    // a bar.
                    out.add(new S2CFactoryData.Row("", flatten(l), r.tone, -1));
                }
            } else {
                out.add(r);
            }
        }
        return shown = out;
    }

    /** FormattedCharSequence back to a String, by code point so no surrogate
     *  pair is split. */
    private static String flatten(FormattedCharSequence line) {
        StringBuilder sb = new StringBuilder();
        line.m_13731_((idx, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }

    private int viewportHeight() {
        int wanted = ROW * rows().size();
        // Two margins, 24px of title room and one spare row are reserved. A 240px-high window
        // allows 240 - 68 = 172px, which is 14 full rows.
        int allowed = this.f_96544_ - MARGIN * 2 - 24 - ROW;   // title + room below
        // The viewport shrinks to fit the rows but never drops below one row, even in a tiny
        // window.
        return Math.max(ROW, Math.min(wanted, allowed));
    }

    private int contentHeight() { return ROW * rows().size(); }

    private double maxScroll() { return Math.max(0, contentHeight() - viewportHeight()); }

    /** A wheel step scrolls three rows, clamped to the content. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive delta moves toward the top. One wheel notch moves 36px.
        scroll = Mth.m_14008_(scroll - delta * ROW * 3, 0, maxScroll());
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        final int view = viewportHeight();
        // The 36px covers the 22px header above the viewport (PAD + 12 + 2) and the space below
        // it.
        final int h = 36 + view;

        final int x = (this.f_96543_ - W) / 2;
        final int y = Math.max(MARGIN, (this.f_96544_ - h) / 2);

        // This must run before drawing, since the window or rows may have changed since the last
        // scroll.
        scroll = Mth.m_14008_(scroll, 0, maxScroll());

        // Panel face plus a 1px line along the top and bottom edges.
        g.m_280509_(x - 2, y - 2, x + W + 2, y + h + 2, 0xF0100C08);
        g.m_280509_(x - 1, y - 1, x + W + 1, y, 0xFF4A4034);
        g.m_280509_(x - 1, y + h, x + W + 1, y + h + 1, 0xFF4A4034);

        g.m_280056_(this.f_96547_, data.title, x + PAD, y + PAD, 0xFFFFE9B0, false);

        final int top = y + PAD + 12 + 2;
        final int bottom = top + view;
        final boolean scrolls = maxScroll() > 0;
        // When scrolling, 6px is reserved on the right for the 4px scrollbar plus a gap.
        final int rowRight = x + W - PAD - (scrolls ? 6 : 0);

        g.m_280588_(x, top, x + W, bottom);
        int cy = top - (int) Math.round(scroll);
        for (S2CFactoryData.Row r : rows()) {
            // Rows entirely outside the viewport are skipped; partly visible rows are still drawn.
            if (cy + ROW >= top && cy <= bottom) drawRow(g, r, x, cy, rowRight);
            cy += ROW;
        }
        g.m_280618_();

        if (scrolls) drawScrollbar(g, x, top, view);

        super.m_88315_(g, mouseX, mouseY, partial);
    }

    private void drawScrollbar(GuiGraphics g, int x, int top, int view) {
        final int bx = x + W - PAD - 4;
        g.m_280509_(bx, top, bx + 4, top + view, 0x30FFFFFF);
        // Thumb size scales with view over content: a 120px view over 240px of content gives a
        // 60px thumb, never less than 12px.
        int thumb = Math.max(12, view * view / Math.max(1, contentHeight()));
        int travel = view - thumb;
        // The divisor is floored at 1 to avoid dividing by zero, although this only runs when
        // maxScroll() > 0.
        int ty = top + (int) Math.round(travel * (scroll / Math.max(1, maxScroll())));
        g.m_280509_(bx, ty, bx + 4, ty + thumb, 0xC0FFE9B0);
    }

    private void drawRow(GuiGraphics g, S2CFactoryData.Row r, int x, int cy, int rowRight) {
        final int colour = switch (r.tone) {
            case 1  -> C_GOOD;
            case 2  -> C_WARN;
            case 3  -> C_BAD;
            case 4  -> C_HEAD;
            default -> C_NEUTRAL;
        };
        if (r.tone == 4) {
            g.m_280056_(this.f_96547_, r.label, x + PAD, cy, colour, false);
            g.m_280509_(x + PAD, cy + ROW - 3, rowRight, cy + ROW - 2, 0x40FFFFFF);
        } else if (r.label == null || r.label.isBlank()) {
            // Label-less note line, already wrapped in rows().
            g.m_280056_(this.f_96547_, r.value, x + PAD + 6, cy, colour, false);
        } else {
            int vw = this.f_96547_.m_92895_(r.value);
            // This is the space left for the label once the value and a 6px gap are removed.
            int labelRoom = rowRight - (x + PAD + 6) - vw - 6;
            // Truncate the label so it doesn't run into the value.
            String label = r.label;
            if (labelRoom < this.f_96547_.m_92895_(label)) {
                // The room is floored at 0, so a label with no space left still shows as "...".
                label = this.f_96547_.m_92834_(label, Math.max(0, labelRoom - this.f_96547_.m_92895_("..."))) + "...";
            }
            g.m_280056_(this.f_96547_, label, x + PAD + 6, cy, C_NEUTRAL, false);
            g.m_280056_(this.f_96547_, r.value, rowRight - vw, cy, colour, false);
            if (r.bar >= 0) {
                int bx = x + PAD + 6, bw = rowRight - bx - vw - 8;
                // The bar is skipped unless more than 20px remain beside the value.
                if (bw > 20) {
                    g.m_280509_(bx, cy + ROW - 3, bx + bw, cy + ROW - 2, 0x40FFFFFF);
                    // Fill is capped at 100%: with bw = 100, a bar of 40 fills 40px and 150 fills
                    // all 100.
                    g.m_280509_(bx, cy + ROW - 3, bx + bw * Math.min(100, r.bar) / 100, cy + ROW - 2, colour);
                }
            }
        }
    }
}
