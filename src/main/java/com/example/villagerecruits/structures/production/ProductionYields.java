package com.example.villagerecruits.structures.production;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The counter a produced or billed item is kept under in the equipment stock:
 * the three vanilla ingots under their bare names ({@code iron_ingot},
 * {@code gold_ingot}, {@code copper_ingot}), as the stock has always kept
 * them, every other item under its full registry id.
 */
public final class ProductionYields {

    private ProductionYields() {}

    /** The vanilla ingots the stock keys without a namespace. */
    private static final Set<String> BARE = Set.of("iron_ingot", "gold_ingot", "copper_ingot");

    private static final Map<Item, String> CACHE = new ConcurrentHashMap<>();

    /** The stock counter for {@code item}, or null for an unregistered item. */
    public static String counterKeyFor(Item item) {
        if (item == null) return null;
        String cached = CACHE.get(item);
        if (cached != null) return cached;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return null;
        String key = "minecraft".equals(id.m_135827_()) && BARE.contains(id.m_135815_()) ? id.m_135815_() : id.toString();
        CACHE.put(item, key);
        return key;
    }

    /** Forget the cached counters (the ore catalogue was rebuilt). */
    public static void clearCache() {
        CACHE.clear();
    }
}
