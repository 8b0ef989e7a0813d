// Stand-in for Minecraft 1.20.1's RecipeManager: the crafting recipes of data/<ns>/recipes/*.json (shaped and shapeless).
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.*;

/** The server's recipes, rebuilt on every data reload; other recipe types are skipped. */
public class RecipeManager extends SimpleJsonResourceReloadListener {
    private Map<ResourceLocation, Recipe<?>> recipes = Map.of();

    public RecipeManager() { super(new Gson(), "recipes"); }

    /** One crafting recipe: its result and its slots. */
    private record Crafting(ItemStack result, List<Ingredient> ingredients) implements Recipe<Container> {
        @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); }
        @Override public List<Ingredient> m_7527_() { return ingredients; }
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Recipe<?>> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            try {
                Recipe<?> r = parse(e.getValue().getAsJsonObject());
                if (r != null) out.put(e.getKey(), r);
            } catch (RuntimeException ex) {
                LogUtils.getLogger().error("Parsing error loading recipe {}: {}", e.getKey(), ex.toString());
            }
        }
        recipes = out;
    }

    private static Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        List<Ingredient> slots = new ArrayList<>();
        if (type.equals("minecraft:crafting_shapeless")) {
            json.getAsJsonArray("ingredients").forEach(i -> slots.add(Ingredient.m_43917_(i)));
        } else if (type.equals("minecraft:crafting_shaped")) {
            JsonObject key = json.getAsJsonObject("key");
            for (JsonElement row : json.getAsJsonArray("pattern"))
                for (char c : row.getAsString().toCharArray())
                    slots.add(c == ' ' ? Ingredient.f_43901_ : Ingredient.m_43917_(key.get(String.valueOf(c))));
        } else {
            return null;
        }
        JsonObject result = json.getAsJsonObject("result");
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(result.get("item").getAsString()));
        if (item == null) throw new IllegalArgumentException("Unknown item '" + result.get("item").getAsString() + "'");
        return new Crafting(new ItemStack(item, result.has("count") ? result.get("count").getAsInt() : 1), List.copyOf(slots));
    }

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() { return Collections.unmodifiableCollection(recipes.values()); }
}
