// Stand-in for Minecraft 1.20.1's AbstractCookingRecipe: one item in, one item out (furnace, blast furnace).
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A cooking recipe: its ingredient in the first slot gives its result. */
public class AbstractCookingRecipe implements Recipe<Container> {
    final RecipeType<?> type;
    private final Item ingredient;
    private final ItemStack result;

    public AbstractCookingRecipe(RecipeType<?> type, Item ingredient, ItemStack result) {
        this.type = type;
        this.ingredient = ingredient;
        this.result = result;
    }

    /** Whether the container's first slot holds the ingredient. */
    boolean matches(Container container) { return container.m_8020_(0).m_150930_(ingredient); }

    @Override public java.util.List<Ingredient> m_7527_() { return java.util.List.of(Ingredient.m_43929_(ingredient)); }

    @Override public ItemStack m_8043_(RegistryAccess access) { return result.m_41777_(); }
}
