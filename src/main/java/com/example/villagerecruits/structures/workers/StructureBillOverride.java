package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.economy.materials.FamilyBill;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.ProductionYields;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-structure overrides for how blocks are charged on a building's bill.
 *
 * <p>For the tank factory, some blocks are counted as free and some are charged
 * as nine of their source item. For sky hangars, torches are charged as coal and
 * lanterns as coal and iron. Every other block is left to the caller.
 */
public final class StructureBillOverride {

    private StructureBillOverride() {}

    /** Tank factory blocks counted as free blocks on the bill. */
    private static final Set<String> TANK_FACTORY_COINS = Set.of(
        "glowstone", "bricks", "brick_slab", "brick_stairs", "chain");

    /** Tank factory blocks charged as their source item, with the amount per block. */
    private static final Map<String, Map.Entry<String, Integer>> TANK_FACTORY_ORE = Map.of(
        "iron_block", Map.<String, Integer>entry("minecraft:iron_ingot", 9),
        "coal_block", Map.<String, Integer>entry("minecraft:coal", 9),
        "waxed_copper_block", Map.<String, Integer>entry("minecraft:copper_ingot", 9),
        "waxed_oxidized_copper", Map.<String, Integer>entry("minecraft:copper_ingot", 9),
        "waxed_exposed_copper", Map.<String, Integer>entry("minecraft:copper_ingot", 9),
        "waxed_weathered_copper", Map.<String, Integer>entry("minecraft:copper_ingot", 9));

    /** Hangar blocks charged one coal each. */
    private static final Set<String> HANGAR_COAL = Set.of("torch", "wall_torch");
    /** Hangar blocks charged one coal and one iron each. */
    private static final Set<String> HANGAR_COAL_AND_IRON = Set.of("lantern", "soul_lantern");

    /** The bill counter for an item id, or {@code null} when the item is unknown
     *  or has no counter. */
    private static String counterFor(String itemId) {
        Item item = ForgeRegistries.ITEMS
            .getValue(ResourceLocation.parse(itemId));
        // A null result means the caller falls back to plain drops.
        return item == null ? null : ProductionYields.counterKeyFor(item);
    }

    /**
     * Adds {@code stack} to {@code bill} when the structure has an override for it,
     * returning whether the stack was handled here — {@code false} means the plain
     * drops apply.
     */
    public static boolean accumulate(String structureKey, ItemStack stack, FamilyBill bill) {
        // A null or empty stack, or no bill, returns false, so the caller charges plain drops.
        if (stack == null || stack.m_41619_() || bill == null) return false;
        // This matches any key ending in ":sky_hangar", whatever its namespace. It is checked
        // before the tank factory key.
        if (isSkyHangar(structureKey)) return accumulateHangar(stack, bill);
        if (!isTankFactory(structureKey)) return false;

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return false;
        // Only the path is compared, so an item from another namespace with the same path also
        // matches.
        String path = id.m_135815_();
        if (TANK_FACTORY_COINS.contains(path)) {
            // A stack of 12 bricks adds 12 to freeBlocks and nothing to any ore.
            bill.freeBlocks += stack.m_41613_();
            return true;
        }
        Map.Entry<String, Integer> ore = TANK_FACTORY_ORE.get(path);
        if (ore != null) {
            String counter = counterFor(ore.getKey());
            // Without a counter the stack is left to plain drops rather than going uncharged.
            if (counter == null) return false;
            // Three iron blocks add 27 to the iron ingot counter.
            bill.addOre(counter, stack.m_41613_() * ore.getValue());
            return true;
        }
        return false; // not in either table
    }

    private static boolean isTankFactory(String structureKey) {
        return structureKey != null
            && structureKey.equals(ProductionSubtype.TANK_FACTORY.structureKey);
    }

    private static boolean isSkyHangar(String structureKey) {
        return structureKey != null && structureKey.endsWith(":sky_hangar");
    }

    private static boolean accumulateHangar(ItemStack stack, FamilyBill bill) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return false;
        String path = id.m_135815_();
        // Both counters are looked up for every hangar stack, even one that matches neither set.
        String coal = counterFor("minecraft:coal");
        String iron = counterFor("minecraft:iron_ingot");
        if (HANGAR_COAL.contains(path)) {
            if (coal == null) return false;
            bill.addOre(coal, stack.m_41613_());
            return true;
        }
        if (HANGAR_COAL_AND_IRON.contains(path)) {
            // A lantern is charged only when both counters exist, so it is never charged coal
            // alone.
            if (coal == null || iron == null) return false;
            bill.addOre(coal, stack.m_41613_());
            bill.addOre(iron, stack.m_41613_());
            return true;
        }
        return false;
    }
}
