// Stand-in for Minecraft 1.20.1's RecipeType: the kinds of recipe.
package net.minecraft.world.item.crafting;

/** A kind of recipe. */
public final class RecipeType<T extends Recipe<?>> {
    /** SMELTING */
    public static final RecipeType<AbstractCookingRecipe> f_44108_ = new RecipeType<>("smelting");
    /** BLASTING */
    public static final RecipeType<AbstractCookingRecipe> f_44109_ = new RecipeType<>("blasting");

    private final String name;

    private RecipeType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
