// Stand-in for JEI's IGuiHandlerRegistration: what a plugin registers for screens.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IScreenHandler;
import net.minecraft.client.gui.screens.Screen;

/** Ghost-ingredient and screen handlers, by screen class. */
public interface IGuiHandlerRegistration {
    <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler);

    <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler);
}
