package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.armory.cost.ArmorySourcing;
import com.example.villagerecruits.structures.production.MinableOres;
import com.example.villagerecruits.structures.production.ProductionYields;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Materials that are one thing to the economy: an ore block, the raw drop it
 * gives and the product that drop smelts into form one group, named by that
 * product's stock counter ({@code minecraft:raw_iron}, {@code minecraft:iron_ore}
 * and {@code iron_ingot} are all {@code iron_ingot}). A drop that smelts into
 * nothing (coal, diamond) is its own group.
 */
public final class MaterialEquivalence {

    private MaterialEquivalence() {}

    private static final Map<String, Optional<String>> CACHE = new ConcurrentHashMap<>();

    /** The group of a stock key (bare or namespaced item id), or null when it is no ore material. */
    public static String groupOf(String key) {
        if (key == null || key.isEmpty()) return null;
        return CACHE.computeIfAbsent(key, k -> Optional.ofNullable(resolve(k))).orElse(null);
    }

    private static String resolve(String key) {
        ResourceLocation id = ResourceLocation.m_135820_(key);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (item == null && block != null) {
            // An ore block: the group of what it drops.
            for (Item drop : MinableOres.dropsOf(block)) {
                String g = groupOfItem(drop);
                if (g != null) return g;
            }
            return null;
        }
        return groupOfItem(item);
    }

    private static String groupOfItem(Item item) {
        if (item == null) return null;
        if (MinableOres.isSmeltedProduct(item) || MinableOres.isMetalProduct(item)) return ProductionYields.counterKeyFor(item);
        String smelted = ArmorySourcing.counterFor(item);
        if (smelted == null && MinableOres.isMinedDrop(item)) smelted = ArmorySourcing.derivedCounterFor(item);
        if (smelted != null) return smelted;
        return MinableOres.isMinedDrop(item) ? ProductionYields.counterKeyFor(item) : null;
    }

    /** Forget the cached groups (the ore catalogue was rebuilt). */
    public static void clearCache() {
        CACHE.clear();
    }
}
