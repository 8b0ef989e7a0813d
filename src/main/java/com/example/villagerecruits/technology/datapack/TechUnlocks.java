package com.example.villagerecruits.technology.datapack;

import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.technology.Technology;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live lookup tables for the datapack technologies - {@code volatile} immutable maps, swapped whole
 * on reload, so a reader never sees a half-built map.
 *
 * <p>It stores the {@link Technology} rather than a boolean so callers can ask which level of that
 * tech unlocks an item.
 */
public final class TechUnlocks {

    private TechUnlocks() {}

    private static volatile Map<String, Technology> GATE = Map.of();
    /** item id -> the price the declaring tech set for it - see {@link #declaredPrice}. */
    private static volatile Map<String, ItemPrice> PRICES = Map.of();

    public static void install(Map<String, Technology> gate, Map<String, ItemPrice> prices) {
        // Copies are taken so that later changes to the caller's maps never reach readers. Each
        // field is replaced in a single write.
        GATE = gate == null ? Map.of() : Map.copyOf(gate);
        PRICES = prices == null ? Map.of() : Map.copyOf(prices);
    }

    public static boolean isEmpty() { return GATE.isEmpty(); }

    /**
     * The price a datapack tech declared for this item, or {@code null} when it declared none.
     */
    public static ItemPrice declaredPrice(String itemId) {
        return itemId == null ? null : PRICES.get(itemId);
    }

    /** Every item any pack technology gates. */
    public static List<String> gatedItems() { return List.copyOf(GATE.keySet()); }

    /**
     * The datapack technology this item is gated by, or {@code null} when no pack tech declares it.
     */
    public static Technology gatingTech(String itemId) {
        return itemId == null ? null : GATE.get(itemId);
    }

    /**
     * The level of its gating technology that unlocks this item, or 0 when no pack tech gates it.
     */
    public static int requiredLevel(String itemId) {
        Technology tech = gatingTech(itemId);
        if (tech == null) return 0;   // not datapack-gated
        // Clamped to at least 1 so a gated item never reads as 0 (not gated).
        return Math.max(1, tech.levelUnlocking(itemId));
    }

    /** Drop everything. */
    public static void clear() { install(new java.util.HashMap<>(), new java.util.HashMap<>()); }
}
