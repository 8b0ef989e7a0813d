// Stand-in for JEI's IScreenHandler: the properties of a screen of type T.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

/** Gives JEI a screen's panel area. */
@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    IGuiProperties apply(T screen);
}
