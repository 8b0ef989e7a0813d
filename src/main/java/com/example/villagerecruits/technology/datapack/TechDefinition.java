/*
 * Turns one technology JSON object into a Technology plus the prices it declares for its unlocked
 * items. Missing, blank or mistyped fields fall back to defaults, and numbers are clamped to fixed
 * ranges. Anything worth reporting goes onto the caller's warnings list. parse reads the scalar
 * fields and the cost block, normalises prerequisite ids with the loader's sanitize, and then
 * hands the already clamped level count to parseUnlocks. That method fills the level-to-items map
 * and the price map that end up in the result.
 */
package com.example.villagerecruits.technology.datapack;

import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.technology.TechCategory;
import com.example.villagerecruits.technology.Technology;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Parses one {@code data/<namespace>/vr_techs/<name>.json} into a {@link Technology}.
 *
 * <h3>Field reference</h3>
 * <pre>{@code
 * {
 *   "name":        "Phalanx",                  // display only
 *   "description": "...",
 *   "category":    "frontier",                 // a TechCategory name or display name
 *   "tier": 3, "levels": 5,
 *   "cost": { "wood": 300, "stone": 250, "sand": 0, "wool": 120, "ingots": 150, "research": 2000 },
 *   "requires": ["archery"],                   // prerequisite tech ids
 *   "unlocks": [
 *     { "level": 1, "items": ["village_recruits:spearman"] }
 *   ]
 * }
 * }</pre>
 */
public final class TechDefinition {

    private TechDefinition() {}

    /**
     * What one tech file produces: the tech itself, plus any price it declares for the items it
     * unlocks.
     */
    public record Parsed(Technology tech, java.util.Map<String, com.example.villagerecruits.armory.cost.ItemPrice> prices) {}

    /**
     * @param key the id the technology answers to ({@code /vrtech <key>}) - see
     *            {@link DatapackTechLoader#resolveKey}
     */
    public static Parsed parse(String key, JsonObject json, List<String> warnings) {
        // A missing or blank name falls back to the key itself, so a tech always has a display
        // name.
        String display = str(json, "name", key);
        String description = str(json, "description", "");
        TechCategory category = category(str(json, "category", "frontier"), warnings);
        // Out-of-range values are clamped, not rejected: "levels": 0 becomes 1, "levels": 25
        // becomes 10, and a non-numeric tier takes the default 1.
        int tier = clamp(intOf(json, "tier", 1), 1, 8);
        int levels = clamp(intOf(json, "levels", 1), 1, 10);

        // A missing or non-object cost becomes an empty object, so every amount below takes its
        // fallback: 0 for each material and 500 for research.
        JsonObject cost = json.has("cost") && json.get("cost").isJsonObject()
                ? json.getAsJsonObject("cost") : new JsonObject();
        // clampCost keeps each amount within 0 to 1,000,000, so "wood": -5 becomes 0.
        int wood     = clampCost(intOf(cost, "wood", 0));
        int stone    = clampCost(intOf(cost, "stone", 0));
        int sand     = clampCost(intOf(cost, "sand", 0));
        int wool     = clampCost(intOf(cost, "wool", 0));
        int ingots   = clampCost(intOf(cost, "ingots", 0));
        // The research cost is always at least 1.
        int research = Math.max(1, clampCost(intOf(cost, "research", 500)));

        List<String> requires = new ArrayList<>();
        // Prerequisites go through the same normalisation as file names, so " Fire-Arrows "
        // becomes "fire_arrows". A single string is accepted as well as an array.
        for (String r : strings(json, "requires")) requires.add(DatapackTechLoader.sanitize(r.trim()));

        // The LinkedHashMap keeps levels in the order their groups were first declared.
        Map<Integer, List<String>> unlocks = new LinkedHashMap<>();
        java.util.Map<String, com.example.villagerecruits.armory.cost.ItemPrice> prices = new java.util.LinkedHashMap<>();
        // parseUnlocks gets the clamped levels, so no unlock group can land beyond the tech's last
        // level.
        parseUnlocks(json, levels, unlocks, prices, warnings);

        Technology tech = Technology.datapack(key, display, category, tier, levels, description,
                wood, stone, sand, wool, ingots, research, requires, unlocks);
        return new Parsed(tech, prices);
    }

    private static void parseUnlocks(JsonObject json, int levels, Map<Integer, List<String>> unlocks,
                                     java.util.Map<String, com.example.villagerecruits.armory.cost.ItemPrice> prices,
                                     List<String> warnings) {
        // Without an unlocks array the tech is built with an empty unlock map.
        if (!json.has("unlocks") || !json.get("unlocks").isJsonArray()) return;
        for (JsonElement el : json.getAsJsonArray("unlocks")) {
            if (!el.isJsonObject()) continue;
            JsonObject group = el.getAsJsonObject();
            // A level below 1 is moved to 1 without a warning, because only levels above the last
            // one are reported. With levels 3, "level": 5 becomes 3 and is reported; "level": 0
            // becomes 1 silently.
            int declaredLevel = intOf(group, "level", 1);
            // Clamped rather than rejected: a group for a level above the tech's last one lands on
            // the last level, and the warning says so.
            int level = clamp(declaredLevel, 1, levels);
            if (declaredLevel > levels) {
                warnings.add("unlock group for level " + declaredLevel + " but the technology only has "
                        + levels + " level(s) - moved to level " + level);
            }
            if (!group.has("items") || !group.get("items").isJsonArray()) continue;
            List<String> ids = unlocks.computeIfAbsent(level, k -> new ArrayList<>());
            for (JsonElement item : group.getAsJsonArray("items")) {
                com.example.villagerecruits.armory.cost.ItemPrice declared = null;
                String id;
                // An entry is either a bare id string or an object with "item" and an optional
                // "price". Any other JSON kind is skipped.
                if (item.isJsonPrimitive()) {
                    id = item.getAsString().trim();
                } else if (item.isJsonObject()) {
                    JsonObject obj = item.getAsJsonObject();
                    id = str(obj, "item", "").trim();
                    if (obj.has("price") && obj.get("price").isJsonObject()) {
                        declared = price(obj.getAsJsonObject("price"));
                    }
                } else continue;
                if (id.isEmpty()) continue;

                // A null result means the text is not a valid resource location.
                net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(id);
                if (rl == null) {
                    warnings.add("'" + id + "' is not a valid item id - ignored");
                    continue;
                }
                // An unregistered item is still kept.
                if (!net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(rl)) {
                    warnings.add("item '" + id + "' is not registered here - the technology will be hidden "
                            + "unless another of its unlocks resolves");
                }
                // Unregistered items are kept anyway; only a warning is given.
                String canonical = rl.toString();
                // The canonical string form is what gets stored, so an id listed twice in one
                // level is kept once.
                if (!ids.contains(canonical)) ids.add(canonical);
                // If the same item carries a price twice in this file, the later price replaces
                // the earlier one.
                if (declared != null) prices.put(canonical, declared);
            }
        }
        // Levels whose lists ended up empty are removed, for example a group where every id was
        // invalid.
        unlocks.entrySet().removeIf(e -> e.getValue().isEmpty());
    }

    /**
     * Reads a price object: {@code money} or {@code emeralds} set the money part, every other key
     * is a material amount. Non-numeric and non-positive values are skipped.
     */
    private static com.example.villagerecruits.armory.cost.ItemPrice price(JsonObject json) {
        // For example, {"emeralds": 5, "iron": 3, "wood": -1} gives money 5 and materials {iron:
        // 3}. When both money and emeralds appear, the one read last wins.
        java.util.Map<String, Integer> materials = new java.util.LinkedHashMap<>();
        int money = 0;
        for (java.util.Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) continue;
            int value;
            try { value = e.getValue().getAsInt(); } catch (RuntimeException ex) { continue; }
            if (value <= 0) continue;
            if ("money".equalsIgnoreCase(e.getKey()) || "emeralds".equalsIgnoreCase(e.getKey())) {
                money = value;
            } else {
                materials.put(e.getKey(), value);
            }
        }
        return com.example.villagerecruits.armory.cost.ItemPrice.of(materials, money);
    }

    /**
     * Matches either the enum constant name or its display text, ignoring case. Anything else
     * falls back to FRONTIER with a warning.
     */
    private static TechCategory category(String raw, List<String> warnings) {
        for (TechCategory c : TechCategory.values()) {
            if (c.name().equalsIgnoreCase(raw) || c.display.equalsIgnoreCase(raw)) return c;
        }
        warnings.add("unknown category '" + raw + "' - using Frontier");
        return TechCategory.FRONTIER;
    }

    /**
     * A number or boolean is read in its string form; an object, array or blank string gives the
     * fallback.
     */
    private static String str(JsonObject json, String field, String fallback) {
        return json.has(field) && json.get(field).isJsonPrimitive()
                ? (json.get(field).getAsString().isBlank() ? fallback : json.get(field).getAsString())
                : fallback;
    }

    /**
     * A numeric string such as "3" is parsed too. A value that cannot be read as an int, such as
     * "abc", gives the fallback.
     */
    private static int intOf(JsonObject json, String field, int fallback) {
        if (!json.has(field) || !json.get(field).isJsonPrimitive()) return fallback;
        try { return json.get(field).getAsInt(); } catch (RuntimeException ignored) {}
        return fallback;
    }

    /**
     * A single primitive counts as a one-element list. Array entries that are not primitives are
     * skipped.
     */
    private static List<String> strings(JsonObject json, String field) {
        List<String> out = new ArrayList<>();
        if (!json.has(field)) return out;
        JsonElement el = json.get(field);
        if (el.isJsonPrimitive()) out.add(el.getAsString());
        else if (el.isJsonArray()) for (JsonElement e : el.getAsJsonArray()) if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    private static int clampCost(int v) { return clamp(v, 0, 1_000_000); }
}
