/*
 * Holds an editable copy of one technology's JSON and converts it both ways. fromJson deep-copies
 * the parsed object into source, then reads each edited field with lenient helpers that fall back
 * to defaults on missing, blank or malformed values. The screens change the public fields and
 * unlock lists directly. toJson deep-copies source again and overwrites only the edited keys,
 * dropping empty levels and empty item ids on the way out.
 */
package com.example.villagerecruits.client.tech;

import com.example.villagerecruits.technology.TechCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The editor works on a plain-data copy of a technology.
 *
 * <p>The original JSON is kept and only the fields edited here are overwritten,
 * so any other fields in the file survive a save.
 */
@OnlyIn(Dist.CLIENT)
public class TechDraft {

    /** One unlocked item and, optionally, its price. */
    public static class Unlock {
        public String itemId = "";
        /** Null means the price is automatic. */
        public Map<String, Integer> price = null;

        public Unlock(String itemId) { this.itemId = itemId; }

        /**
         * Only a null price counts as automatic; an empty map is still treated as a set price.
         */
        public boolean isAutoPriced() { return price == null; }
    }

    /** Everything else in the file, preserved verbatim for fields we don't edit. */
    private JsonObject source = new JsonObject();

    public String id = "";
    public String name = "";
    public String description = "";
    /**
     * Kept upper-case while editing and written lower-case by toJson.
     */
    public String category = "FRONTIER";
    public int tier = 1;
    public int levels = 1;

    public int wood = 0;
    public int stone = 0;
    public int sand = 0;
    public int wool = 0;
    public int ingots = 0;
    public int research = 500;

    public final List<String> requires = new ArrayList<>();

    /** Level (1-based) to the items that first unlock at it. */
    public final Map<Integer, List<Unlock>> unlocks = new LinkedHashMap<>();

    /**
     * Matches case-insensitively against the enum constant names; an unknown string resolves to
     * FRONTIER instead of failing.
     */
    public TechCategory categoryEnum() {
        for (TechCategory c : TechCategory.values()) {
            if (c.name().equalsIgnoreCase(category)) return c;
        }
        return TechCategory.FRONTIER;
    }

    /**
     * Creates and stores an empty list on first access, so merely viewing a level adds a key;
     * toJson skips such empty levels. Callers mutate the returned list directly.
     */
    public List<Unlock> unlocksAt(int level) {
        return unlocks.computeIfAbsent(level, k -> new ArrayList<>());
    }

    /** Every item this technology gates, across all of its levels. */
    public List<String> allItems() {
        List<String> out = new ArrayList<>();
        // Keeps duplicates, so an id listed at two levels appears twice; callers use contains for
        // membership.
        for (List<Unlock> list : unlocks.values()) for (Unlock u : list) out.add(u.itemId);
        return out;
    }

    /**
     * Drops every level above levels, e.g. lowering levels from 4 to 2 removes keys 3 and 4
     * together with their items.
     */
    public void trimToLevels() {
        unlocks.keySet().removeIf(level -> level > levels);
    }

    // --- load ------------------------------------------------------------

    public static TechDraft fromJson(String id, JsonObject json) {
        TechDraft d = new TechDraft();
        // The deep copy keeps later edits from reaching the caller's object, and a null json gives
        // an empty source so every field takes its default.
        d.source = json == null ? new JsonObject() : json.deepCopy();

        d.id = id == null ? "" : id;
        // The name falls back to the id when missing or blank.
        d.name = str(d.source, "name", id == null ? "" : id);
        d.description = str(d.source, "description", "");
        d.category = str(d.source, "category", "frontier").toUpperCase(Locale.ROOT);
        d.tier = intOf(d.source, "tier", 1);
        // Both levels and research are forced to at least 1, so "levels": 0 loads as 1.
        d.levels = Math.max(1, intOf(d.source, "levels", 1));

        JsonObject cost = d.source.has("cost") && d.source.get("cost").isJsonObject()
                ? d.source.getAsJsonObject("cost") : new JsonObject();
        d.wood = intOf(cost, "wood", 0);
        d.stone = intOf(cost, "stone", 0);
        d.sand = intOf(cost, "sand", 0);
        d.wool = intOf(cost, "wool", 0);
        d.ingots = intOf(cost, "ingots", 0);
        d.research = Math.max(1, intOf(cost, "research", 500));

        if (d.source.has("requires") && d.source.get("requires").isJsonArray()) {
            for (JsonElement e : d.source.getAsJsonArray("requires")) {
                // Non-primitive entries are skipped; numbers and booleans are kept in their string
                // form.
                if (e.isJsonPrimitive()) d.requires.add(e.getAsString());
            }
        }
        if (d.source.has("unlocks") && d.source.get("unlocks").isJsonArray()) {
            for (JsonElement e : d.source.getAsJsonArray("unlocks")) {
                if (!e.isJsonObject()) continue;
                JsonObject group = e.getAsJsonObject();
                // Groups sharing a level merge into one list, and a level of 0 or below lands on
                // 1.
                int level = Math.max(1, intOf(group, "level", 1));
                if (!group.has("items") || !group.get("items").isJsonArray()) continue;
                for (JsonElement item : group.getAsJsonArray("items")) {
                    if (item.isJsonPrimitive()) {
                        // A bare string item is auto-priced; an empty string is kept here but
                        // dropped by toJson.
                        d.unlocksAt(level).add(new Unlock(item.getAsString()));
                    } else if (item.isJsonObject()) {
                        JsonObject obj = item.getAsJsonObject();
                        Unlock u = new Unlock(str(obj, "item", ""));
                        if (obj.has("price") && obj.get("price").isJsonObject()) {
                            u.price = new LinkedHashMap<>();
                            for (Map.Entry<String, JsonElement> pe
                                    : obj.getAsJsonObject("price").entrySet()) {
                                // Price values that cannot be read as an int are skipped one by
                                // one, keeping the rest; e.g. {"emerald":3,"gold":"lots"} loads as
                                // emerald 3 only.
                                try { u.price.put(pe.getKey(), pe.getValue().getAsInt()); }
                                catch (RuntimeException ignored) { }
                            }
                        }
                        // Object items without an item id are discarded entirely, price included.
                        if (!u.itemId.isEmpty()) d.unlocksAt(level).add(u);
                    }
                }
            }
        }
        return d;
    }

    // --- save ------------------------------------------------------------

    /** Write the draft back over the parsed original. Unedited fields survive. */
    public JsonObject toJson() {
        // Copying source each time leaves the draft unchanged, so toJson can be called repeatedly
        // with the same result.
        JsonObject json = source.deepCopy();

        json.addProperty("name", name);
        json.addProperty("description", description);
        json.addProperty("category", category.toLowerCase(Locale.ROOT));
        json.addProperty("tier", tier);
        json.addProperty("levels", levels);

        // The cost object is rebuilt from the six fields, so any other keys under cost in the
        // original are not carried over.
        JsonObject cost = new JsonObject();
        cost.addProperty("wood", wood);
        cost.addProperty("stone", stone);
        cost.addProperty("sand", sand);
        cost.addProperty("wool", wool);
        cost.addProperty("ingots", ingots);
        cost.addProperty("research", research);
        json.add("cost", cost);

        JsonArray req = new JsonArray();
        for (String r : requires) req.add(r);
        json.add("requires", req);

        JsonArray groups = new JsonArray();
        for (Map.Entry<Integer, List<Unlock>> e : unlocks.entrySet()) {
            // Empty levels, null or empty ids, and groups left with no items are all omitted, so
            // the output lists only levels that gate something.
            if (e.getValue().isEmpty()) continue;
            JsonObject group = new JsonObject();
            group.addProperty("level", e.getKey());
            JsonArray items = new JsonArray();
            for (Unlock u : e.getValue()) {
                if (u.itemId == null || u.itemId.isEmpty()) continue;
                // Auto-priced items are written as plain strings and priced ones as objects, the
                // two forms fromJson reads back.
                if (u.isAutoPriced()) {
                    items.add(u.itemId);
                } else {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("item", u.itemId);
                    JsonObject price = new JsonObject();
                    for (Map.Entry<String, Integer> pe : u.price.entrySet()) {
                        price.addProperty(pe.getKey(), pe.getValue());
                    }
                    obj.add("price", price);
                    items.add(obj);
                }
            }
            if (items.isEmpty()) continue;
            group.add("items", items);
            groups.add(group);
        }
        json.add("unlocks", groups);
        return json;
    }

    private static String str(JsonObject json, String field, String fallback) {
        if (json.has(field) && json.get(field).isJsonPrimitive()) {
            String s = json.get(field).getAsString();
            // Whitespace-only values count as missing.
            return s != null && !s.isBlank() ? s : fallback;
        }
        return fallback;
    }

    /**
     * getAsInt truncates numeric values (2.9 gives 2) but throws on non-numeric strings such as
     * "abc", which the catch turns into the fallback.
     */
    private static int intOf(JsonObject json, String field, int fallback) {
        try {
            return json.has(field) && json.get(field).isJsonPrimitive()
                    ? json.get(field).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
