// Stand-in for JEI's IGuiProperties: where a screen's panel sits, so JEI keeps clear of it.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

/** A screen's panel area. */
public interface IGuiProperties {
    Class<? extends Screen> getScreenClass();
    int getGuiLeft();
    int getGuiTop();
    int getGuiXSize();
    int getGuiYSize();
    int getScreenWidth();
    int getScreenHeight();
}
