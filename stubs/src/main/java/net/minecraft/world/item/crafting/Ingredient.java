// Stand-in for Minecraft 1.20.1's Ingredient: the items one recipe slot accepts, read from recipe JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipe slot. Each value is an item or an item tag; the stand-in loads no tags, so a tag value
 * accepts no item (the slot is still not empty).
 */
public final class Ingredient {
    public static final Ingredient f_43901_ = new Ingredient(0, List.of());

    private final int values;
    private final List<ItemStack> items;

    private Ingredient(int values, List<ItemStack> items) { this.values = values; this.items = items; }

    /** fromJson: {"item": id}, {"tag": id}, or an array of those. */
    public static Ingredient m_43917_(JsonElement json) {
        List<JsonElement> values = new ArrayList<>();
        if (json.isJsonArray()) json.getAsJsonArray().forEach(values::add); else values.add(json);
        List<ItemStack> items = new ArrayList<>();
        for (JsonElement v : values) {
            JsonObject o = v.getAsJsonObject();
            if (!o.has("item")) continue;
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(o.get("item").getAsString()));
            if (item == null) throw new IllegalArgumentException("Unknown item '" + o.get("item").getAsString() + "'");
            items.add(new ItemStack(item));
        }
        return new Ingredient(values.size(), items);
    }

    /** of(items) */
    public static Ingredient m_43929_(Item... items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item i : items) stacks.add(new ItemStack(i));
        return new Ingredient(items.length, stacks);
    }

    /** getItems */
    public ItemStack[] m_43908_() { return items.toArray(new ItemStack[0]); }

    /** isEmpty: no values at all (an empty grid cell) */
    public boolean m_43947_() { return values == 0; }
}
