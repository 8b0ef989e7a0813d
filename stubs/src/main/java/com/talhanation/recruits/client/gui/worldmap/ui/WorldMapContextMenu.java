// Stand-in for the Recruits mod's WorldMapContextMenu: the entries shown on a claim of the world map.
package com.talhanation.recruits.client.gui.worldmap.ui;

import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** A list of labelled entries, each enabled while its condition holds; a click on one runs it. */
public class WorldMapContextMenu {
    private static final int ROW = 12, WIDTH = 120;

    private record Entry(Component label, BooleanSupplier enabled, Consumer<WorldMapScreen> action, String id) {}

    private final WorldMapScreen screen;
    private final List<Entry> entries = new ArrayList<>();
    private int x, y;
    private boolean visible;

    public WorldMapContextMenu(WorldMapScreen screen) { this.screen = screen; }

    /** Adds an entry. */
    public void addEntry(Component label, BooleanSupplier enabled, Consumer<WorldMapScreen> action, String id) {
        entries.add(new Entry(label, enabled, action, id));
    }

    public void open(int x, int y) { this.x = x; this.y = y; visible = true; }

    public void render(GuiGraphics g, Font font) {
        if (!visible) return;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            g.m_280056_(font, e.label().getString() + (e.enabled().getAsBoolean() ? "" : " (unavailable)"), x + 2, y + 2 + i * ROW, 0xFFFFFFFF, false);
        }
    }

    /** A click while open: runs the enabled entry under it; closes the menu. */
    public boolean click(double mx, double my) {
        if (!visible) return false;
        visible = false;
        int i = (int) Math.floor((my - y) / ROW);
        if (mx < x || mx >= x + WIDTH || i < 0 || i >= entries.size()) return false;
        if (entries.get(i).enabled().getAsBoolean()) entries.get(i).action().accept(screen);
        return true;
    }
}
