// Stand-in for JEI's ITypedIngredient: an ingredient of JEI's list with its value.
package mezz.jei.api.ingredients;

import net.minecraft.world.item.ItemStack;

import java.util.Optional;

/** An ingredient; an item stack here. */
public interface ITypedIngredient<T> {
    T getIngredient();

    /** The ingredient as an item stack, when it is one. */
    default Optional<ItemStack> getItemStack() {
        return getIngredient() instanceof ItemStack s ? Optional.of(s) : Optional.empty();
    }
}
