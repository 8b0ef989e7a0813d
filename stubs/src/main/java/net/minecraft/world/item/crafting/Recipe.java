// Stand-in for Minecraft 1.20.1's Recipe: what a recipe makes and what it takes.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** A recipe. */
public interface Recipe<C extends Container> {
    /** getResultItem */
    ItemStack m_8043_(RegistryAccess registries);

    /** getIngredients: one per grid cell of a shaped recipe (empty cells included), one per entry of a shapeless one. */
    List<Ingredient> m_7527_();
}
