package com.example.villagerecruits.armory.cost;

import com.example.villagerecruits.armory.ArmoryIds;
import com.example.villagerecruits.technology.datapack.TechUnlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/**
 * What one item costs a village. A datapack tech's hand-set price wins; otherwise the item's
 * recipe is broken down, ingredient by ingredient, into the materials villages bank, under the
 * keys {@link com.example.villagerecruits.special.datapack.GearCost} settles: equipment counters
 * ({@code iron_ingot}, {@code leather}, {@code minecraft:diamond}, ...) and material families
 * ({@code wood}, {@code stone}, {@code sand}, {@code wool}). An item with no recipe, or whose
 * recipe needs something no village makes, is refused with the reason.
 */
public final class ArmoryPricing {

    private ArmoryPricing() {}

    // ---- what villages make --------------------------------------------------

    /** Items a village banks directly, by item id, with the key they are banked under. */
    private static final Map<String, String> MATERIALS = Map.of(
            "minecraft:iron_ingot", "iron_ingot",
            "minecraft:gold_ingot", "gold_ingot",
            "minecraft:copper_ingot", "copper_ingot",
            "minecraft:leather", "leather",
            "minecraft:diamond", "minecraft:diamond",
            "minecraft:coal", "minecraft:coal",
            "minecraft:redstone", "minecraft:redstone",
            "minecraft:lapis_lazuli", "minecraft:lapis_lazuli",
            "minecraft:cobblestone", "stone",
            "minecraft:sand", "sand");

    /** The key an item is banked under, or {@code null} when villages do not make it as such. */
    private static String materialKey(String id) {
        String key = MATERIALS.get(id);
        if (key != null) return key;
        if (id.endsWith("_planks")) return "wood";
        if (id.endsWith("_wool") || id.equals("minecraft:string")) return "wool";
        return null;
    }

    // ---- pricing -------------------------------------------------------------

    /**
     * The price of one {@code itemId}: the declared price, else its recipe in village materials
     * (amounts rounded up), else a refusal. {@code null} when the id names no item.
     */
    public static ItemPrice priceOf(ServerLevel level, String itemId) {
        if (itemId == null) return null;
        String id = ArmoryIds.baseId(itemId);
        ItemPrice declared = TechUnlocks.declaredPrice(id);
        if (declared != null) return declared;
        if (ArmoryIds.build(id).m_41619_()) return null;

        Map<String, List<Recipe<?>>> byResult = new HashMap<>();
        if (level != null) {
            for (Recipe<?> r : level.m_7465_().m_44051_()) {
                String out = ArmoryIds.idOf(r.m_8043_(level.m_9598_()));
                if (!out.isEmpty()) byResult.computeIfAbsent(out, k -> new ArrayList<>()).add(r);
            }
        }
        Map<String, Double> amounts = new LinkedHashMap<>();
        String refusal = addCost(level, byResult, id, 1.0, amounts, new HashSet<>());
        if (refusal != null) return ItemPrice.refused(refusal);
        Map<String, Integer> materials = new LinkedHashMap<>();
        amounts.forEach((k, v) -> materials.put(k, (int) Math.ceil(v - 1e-9)));
        return ItemPrice.of(materials, 0);
    }

    /**
     * Adds what {@code qty} of {@code id} costs into {@code into}; returns why it cannot be
     * priced, or {@code null}. The first recipe whose every ingredient prices is used; for an
     * ingredient, its first item that prices.
     */
    private static String addCost(ServerLevel level, Map<String, List<Recipe<?>>> byResult, String id,
                                  double qty, Map<String, Double> into, Set<String> open) {
        String key = materialKey(id);
        if (key != null) {
            into.merge(key, qty, Double::sum);
            return null;
        }
        List<Recipe<?>> recipes = byResult.get(id);
        if (recipes == null || !open.add(id)) {
            return open.isEmpty() ? "no recipe" : "needs " + id + ", which no village makes";
        }
        String firstWhy = null;
        for (Recipe<?> recipe : recipes) {
            double each = qty / Math.max(1, recipe.m_8043_(level.m_9598_()).m_41613_());
            Map<String, Double> trial = new LinkedHashMap<>();
            String why = null;
            for (Ingredient ing : recipe.m_7527_()) {
                if (ing.m_43947_()) continue;
                ItemStack[] options = ing.m_43908_();
                String ingWhy = "an ingredient with no item";
                for (int i = 0; i < options.length; i++) {
                    Map<String, Double> part = new LinkedHashMap<>();
                    String r = addCost(level, byResult, ArmoryIds.idOf(options[i]), each, part, open);
                    if (r == null) {
                        part.forEach((k, v) -> trial.merge(k, v, Double::sum));
                        ingWhy = null;
                        break;
                    }
                    if (i == 0) ingWhy = r;
                }
                if (ingWhy != null) { why = ingWhy; break; }
            }
            if (why == null) {
                open.remove(id);
                trial.forEach((k, v) -> into.merge(k, v, Double::sum));
                return null;
            }
            if (firstWhy == null) firstWhy = why;
        }
        open.remove(id);
        return firstWhy;
    }
}
