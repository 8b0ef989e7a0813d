// Stand-in for JEI's IGhostIngredientHandler: the drop targets of a screen for an ingredient dragged out of JEI.
package mezz.jei.api.gui.handlers;

import mezz.jei.api.ingredients.ITypedIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

import java.util.List;

/** Where a dragged ingredient may be dropped on a screen of type T. */
public interface IGhostIngredientHandler<T extends Screen> {
    <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart);

    void onComplete();

    /** One drop target. */
    interface Target<I> {
        Rect2i getArea();

        void accept(I ingredient);
    }
}
