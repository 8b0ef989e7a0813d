package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.special.datapack.GearCost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The client's view of which keys a cost can be built from: the gear cost
 * counters followed by every {@link ResourceFamily}, lower-cased.
 *
 * Labels are derived (prefix-stripped, de-underscored): "iron_ingot" ->
 * "iron ingot".
 */
@OnlyIn(Dist.CLIENT)
public final class CostKeys {
    private CostKeys() {}

    /**
     * Built once when the class loads and kept as an unmodifiable copy, so all() can return it
     * directly.
     */
    private static final List<String> ALL = build();

    private static List<String> build() {
        // Gear counters come first and resource families after them, in declaration order. The
        // picker relies on this order staying stable.
        List<String> out = new ArrayList<>(GearCost.knownCounters());
        for (ResourceFamily f : ResourceFamily.values()) {
            // Locale.ROOT keeps the keys identical regardless of the user's default locale.
            out.add(f.name().toLowerCase(Locale.ROOT));
        }
        return List.copyOf(out);
    }

    /** Every key the cost recipe picker may offer, in stable order. */
    public static List<String> all() { return ALL; }

    public static boolean isKnown(String key) { return ALL.contains(key); }

    /** Friendly name for a key, for drawing. */
    public static String label(String key) {
        if (key == null) return "?";
        // Strip a namespace prefix (minecraft:diamond -> diamond) and underscores.
        String s = key;
        // Only the text up to the first colon is removed, so "a:b:c" becomes "b:c".
        int colon = s.indexOf(':');
        if (colon >= 0) s = s.substring(colon + 1);
        return s.replace('_', ' ');
    }

    /**
     * Where a good comes from, for the recipe picker's subtitle; empty for a
     * null key.
     */
    public static String producedBy(String key) {
        if (key == null) return "";
        // Keys are matched exactly and case-sensitively. "diamond" without its namespace, and any
        // unlisted key, fall through to the default.
        return switch (key) {
            case "iron_ingot", "gold_ingot", "copper_ingot" -> "mine + forge";
            case "minecraft:diamond", "stone", "sand"       -> "mine";
            case "wood"                                      -> "lumber camp";
            case "food_grain"                                -> "wheat farm";
            case "food_meat", "leather"                      -> "cow pen";
            case "wool"                                      -> "sheep pen";
            default                                          -> "nothing produces this";
        };
    }
}
