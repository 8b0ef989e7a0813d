package com.example.villagerecruits.client.wiki;

import com.example.villagerecruits.wiki.WikiBlock;
import com.example.villagerecruits.wiki.WikiCategory;
import com.example.villagerecruits.wiki.WikiEntry;
import com.example.villagerecruits.wiki.WikiMods;
import com.example.villagerecruits.wiki.WikiRegistry;
import com.example.villagerecruits.wiki.WikiTab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The in-game wiki.
 *
 * The left column lists the sections; the open section's pages are listed under its heading. The right
 * side shows the open page: its title, a note when the mod it describes is not fully working, a row of
 * tabs, and the open tab's blocks, which scroll with the mouse wheel. Clicking a link opens it.
 *
 * Opened by the manual, by the server (/vrwiki), and by the wiki key, polled here every client tick.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", value = Dist.CLIENT)
public class WikiScreen extends Screen {

    // ---- Layout ----------------------------------------------------------
    private static final int MARGIN = 6;
    private static final int LIST_W = 130;
    private static final int ROW_H = 12;
    private static final int LINE_H = 10;
    private static final int SCROLL_STEP = 20;

    // ---- Colours ---------------------------------------------------------
    private static final int C_PANEL = 0x80000000;
    private static final int C_TITLE = 0xFFD700;
    private static final int C_TEXT = 0xAAAAAA;
    private static final int C_HEADING = 0xFFFF55;
    private static final int C_LINK = 0x55FFFF;

    private String category;
    private WikiEntry entry;
    private int tab;
    private int scroll;
    private int bodyTop;

    /** Where each link of the open tab landed on the last layout pass. */
    private final List<Link> links = new ArrayList<>();

    private record Link(int x, int y, int w, String url) {}

    public WikiScreen() {
        super(Component.m_237113_("Village Recruits Wiki"));
        List<String> categories = WikiRegistry.categories();
        if (!categories.isEmpty()) openCategory(categories.get(0));
    }

    // ---- Opening ---------------------------------------------------------

    /** Opens the wiki on the first page of the first section and tells the server it was opened. */
    public static void openNow() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        mc.m_91152_(new WikiScreen());
        WikiReminderClient.noteOpened();
    }

    /** The wiki key: each press since the last tick opens the wiki. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        while (WikiKeys.OPEN_WIKI.m_90859_()) openNow();
    }

    private void openCategory(String id) {
        category = id;
        List<WikiEntry> pages = WikiRegistry.inCategory(id);
        openPage(pages.isEmpty() ? null : pages.get(0));
    }

    private void openPage(WikiEntry page) {
        entry = page;
        tab = 0;
        scroll = 0;
    }

    // ---- Layout ----------------------------------------------------------
    private int contentLeft()  { return MARGIN + LIST_W + 8; }
    private int contentWidth() { return f_96543_ - contentLeft() - MARGIN - 6; }
    private int bodyBottom()   { return f_96544_ - MARGIN; }

    /** The open page's note, wrapped; empty when it describes no mod or its mod works. */
    private List<FormattedCharSequence> noteLines() {
        if (entry == null || !entry.aboutAMod()) return List.of();
        String note = WikiMods.note(entry.requiredMod, WikiMods.stateOf(entry.requiredMod));
        return note.isEmpty() ? List.of() : f_96547_.m_92923_(Component.m_237113_(note), contentWidth());
    }

    @Override
    protected void m_7856_() {
        // Sections, with the open one's pages under it. The open section and page are the inactive buttons.
        int y = MARGIN;
        for (String id : WikiRegistry.categories()) {
            button(WikiCategory.label(id), MARGIN, y, LIST_W, b -> { openCategory(id); m_232761_(); })
                    .f_93623_ = !id.equals(category);
            y += ROW_H + 2;
            if (!id.equals(category)) continue;
            for (WikiEntry page : WikiRegistry.inCategory(id)) {
                button(page.title, MARGIN + 8, y, LIST_W - 8, b -> { openPage(page); m_232761_(); })
                        .f_93623_ = page != entry;
                y += ROW_H;
            }
            y += 2;
        }

        // Tabs, under the title and the note, wrapping when a row is full.
        int x = contentLeft();
        y = MARGIN + 14 + noteLines().size() * LINE_H;
        bodyTop = y;
        if (entry == null) return;
        for (int i = 0; i < entry.tabs.size(); i++) {
            String title = entry.tabs.get(i).title.isEmpty() ? "Tab " + (i + 1) : entry.tabs.get(i).title;
            int w = f_96547_.m_92895_(title) + 10;
            if (x > contentLeft() && x + w > contentLeft() + contentWidth()) {
                x = contentLeft();
                y += ROW_H + 2;
            }
            final int index = i;
            button(title, x, y, w, b -> { tab = index; scroll = 0; m_232761_(); }).f_93623_ = i != tab;
            x += w + 2;
            bodyTop = y + ROW_H + 6;
        }
    }

    private Button button(String label, int x, int y, int w, Button.OnPress onPress) {
        return m_142416_(Button.m_253074_(Component.m_237113_(label), onPress).m_252987_(x, y, w, ROW_H).m_253136_());
    }

    /**
     * Lays the open tab's blocks out from the top of the body, scrolled, drawing them when {@code g} is
     * given. Returns their total height; remembers where the links landed.
     */
    private int layout(GuiGraphics g) {
        links.clear();
        if (entry == null || tab >= entry.tabs.size()) return 0;
        WikiTab open = entry.tabs.get(tab);
        int x = contentLeft(), w = contentWidth();
        int top = bodyTop - scroll, y = top;
        for (WikiBlock b : open.blocks) {
            switch (b.kind) {
                case HEADING -> y = lines(g, b.text, x, y + 2, w, C_HEADING, true) + 2;
                case TEXT -> y = lines(g, b.text, x, y, w, C_TEXT, false) + 3;
                case SPACER -> y += 8;
                case LINK -> {
                    String label = f_96547_.m_92834_(b.text.isEmpty() ? b.src : b.text, w);
                    int lw = f_96547_.m_92895_(label);
                    if (g != null) {
                        g.m_280056_(f_96547_, label, x, y, C_LINK, false);
                        g.m_280509_(x, y + 9, x + lw, y + 10, 0xFF000000 | C_LINK);
                    }
                    links.add(new Link(x, y, lw, b.src));
                    y += LINE_H + 3;
                }
                case IMAGE, ANIMATION -> y = g != null ? WikiImages.draw(g, b, x, y, w) : y + WikiImages.height(b, w);
            }
        }
        return y - top;
    }

    /** Draws (or only measures) wrapped text; returns the y below it. */
    private int lines(GuiGraphics g, String text, int x, int y, int w, int colour, boolean shadow) {
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(text), w)) {
            if (g != null) g.m_280649_(f_96547_, line, x, y, colour, shadow);
            y += LINE_H;
        }
        return y;
    }

    // ---- Render ----------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        g.m_280509_(MARGIN - 2, MARGIN - 2, MARGIN + LIST_W + 2, bodyBottom() + 2, C_PANEL);
        int x = contentLeft();
        if (entry == null) {
            g.m_280056_(f_96547_, "The wiki has no pages yet.", x, MARGIN + 2, C_TEXT, false);
        } else {
            g.m_280056_(f_96547_, f_96547_.m_92834_(entry.title, contentWidth()), x, MARGIN + 2, C_TITLE, true);
            int y = MARGIN + 14;
            for (FormattedCharSequence line : noteLines()) {
                g.m_280649_(f_96547_, line, x, y, C_TEXT, false);
                y += LINE_H;
            }
            int right = x + contentWidth() + 8;
            g.m_280509_(x - 2, bodyTop - 2, right, bodyBottom() + 2, C_PANEL);
            g.m_280588_(x - 2, bodyTop - 2, right, bodyBottom() + 2);
            int height = layout(g);
            g.m_280618_();

            // Scroll bar, only when the tab is taller than the body.
            int view = bodyBottom() - bodyTop;
            if (height > view) {
                int thumb = Math.max(10, view * view / height);
                int ty = bodyTop + (view - thumb) * Math.min(scroll, height - view) / (height - view);
                g.m_280509_(right - 5, bodyTop, right - 2, bodyBottom(), 0x40FFFFFF);
                g.m_280509_(right - 5, ty, right - 2, ty + thumb, 0xC0FFFFFF);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    // ---- Input -----------------------------------------------------------

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = Math.max(0, layout(null) - (bodyBottom() - bodyTop));
        scroll = Math.max(0, Math.min(max, scroll - (int) (delta * SCROLL_STEP)));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0 || mouseY < bodyTop || mouseY >= bodyBottom()) return false;
        layout(null);
        for (Link l : links) {
            if (mouseX >= l.x() && mouseX < l.x() + l.w() && mouseY >= l.y() && mouseY < l.y() + LINE_H) {
                Util.m_137581_().m_137646_(l.url());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7043_() { return false; }
}
