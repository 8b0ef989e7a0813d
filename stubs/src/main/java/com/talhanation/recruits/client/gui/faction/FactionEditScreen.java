// Stand-in for the Recruits mod's FactionEditScreen: only the unit colours a faction picks from.
package com.talhanation.recruits.client.gui.faction;

import java.awt.Color;
import java.util.List;

/** Recruits' faction editor. */
public final class FactionEditScreen {
    private FactionEditScreen() {}

    /** The unit colours, by index. */
    public static final List<Color> unitColors = List.of(Color.WHITE, Color.RED, Color.BLUE, Color.GREEN,
            Color.YELLOW, Color.ORANGE, Color.MAGENTA, Color.CYAN, Color.BLACK, Color.GRAY);
}
