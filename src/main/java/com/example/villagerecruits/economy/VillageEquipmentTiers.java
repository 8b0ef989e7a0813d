package com.example.villagerecruits.economy;

import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Equipment tiers (1-5, the tiers {@link com.example.villagerecruits.armory.GearKey} files gear
 * under) by the metal or hide gear is made of: leather 1, gold and copper 2, iron 3, diamond 4.
 */
public final class VillageEquipmentTiers {

    private VillageEquipmentTiers() {}

    /** Equipment-stock key to the tier gear made of it belongs to. */
    private static final Map<String, Integer> TIER_OF = new LinkedHashMap<>();
    static {
        TIER_OF.put("leather", 1);
        TIER_OF.put("gold_ingot", 2);
        TIER_OF.put("copper_ingot", 2);
        TIER_OF.put("iron_ingot", 3);
        TIER_OF.put("minecraft:diamond", 4);
    }

    /** The tier of gear made of {@code key}; 0 when the key is no gear material. */
    public static int tierOf(String key) {
        return key == null ? 0 : TIER_OF.getOrDefault(key, 0);
    }

    /** The best tier the faction's equipment stock holds a material of; 0 when it holds none. */
    public static int bestTierFor(VillageFaction faction) {
        int best = 0;
        for (Map.Entry<String, Integer> e : TIER_OF.entrySet()) {
            if (VillageEquipmentStock.get(faction, e.getKey()) > 0) best = Math.max(best, e.getValue());
        }
        return best;
    }
}
