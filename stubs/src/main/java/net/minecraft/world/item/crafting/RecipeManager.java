// Stand-in for Minecraft 1.20.1's RecipeManager: vanilla's furnace and blast furnace recipes for ores and raw metals.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The recipes of the server's data packs; the stand-in holds vanilla's ore smelting (data/minecraft/recipes/*_from_smelting|blasting). */
public class RecipeManager {
    /** Input item -> result item, as vanilla smelts and blasts them. */
    private static final String[][] ORE_COOKING = {
        {"raw_iron", "iron_ingot"}, {"iron_ore", "iron_ingot"}, {"deepslate_iron_ore", "iron_ingot"},
        {"raw_gold", "gold_ingot"}, {"gold_ore", "gold_ingot"}, {"deepslate_gold_ore", "gold_ingot"},
        {"raw_copper", "copper_ingot"}, {"copper_ore", "copper_ingot"}, {"deepslate_copper_ore", "copper_ingot"},
        {"coal_ore", "coal"}, {"diamond_ore", "diamond"}, {"emerald_ore", "emerald"},
        {"lapis_ore", "lapis_lazuli"}, {"redstone_ore", "redstone"},
    };

    private final List<AbstractCookingRecipe> recipes = new ArrayList<>();

    public RecipeManager() {
        for (String[] r : ORE_COOKING) {
            Item in = ForgeRegistries.ITEMS.getValue(new ResourceLocation(r[0]));
            Item out = ForgeRegistries.ITEMS.getValue(new ResourceLocation(r[1]));
            if (in == null || out == null) continue;
            recipes.add(new AbstractCookingRecipe(RecipeType.f_44108_, in, new ItemStack(out)));
            recipes.add(new AbstractCookingRecipe(RecipeType.f_44109_, in, new ItemStack(out)));
        }
    }

    /** getRecipeFor(type, container, level): the first recipe of that type the contents match. */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (AbstractCookingRecipe r : recipes) if (r.type == type && r.m_5818_(container, level)) return Optional.of((T) r);
        return Optional.empty();
    }
}
