package com.example.villagerecruits.sky;

import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The hangar's fitting works: the aircraft parts it can build for a flight,
 * each paid for out of the village's own iron, copper, gold and coal.
 *
 * No Immersive Aircraft imports: a part is its item id in the
 * {@code immersive_aircraft} namespace, resolved from the item registry.
 */
public final class FittingWorks {

    private FittingWorks() {}

    /** Part id -> what building one costs, by equipment-stock counter. */
    private static final Map<String, Map<String, Integer>> COSTS = new LinkedHashMap<>();

    static {
        COSTS.put("industrial_gears", Map.of("iron_ingot", 4, "copper_ingot", 2));
        COSTS.put("sturdy_pipes", Map.of("iron_ingot", 3, "copper_ingot", 3));
        COSTS.put("improved_landing_gear", Map.of("iron_ingot", 4));
        COSTS.put("eco_engine", Map.of("iron_ingot", 4, "copper_ingot", 4, "gold_ingot", 1));
        COSTS.put("nether_engine", Map.of("iron_ingot", 4, "gold_ingot", 2, "minecraft:coal", 4));
        COSTS.put("enhanced_propeller", Map.of("iron_ingot", 3, "copper_ingot", 2));
        COSTS.put("steel_boiler", Map.of("iron_ingot", 6, "minecraft:coal", 2));
    }

    // ---- parts ----------------------------------------------------------------

    /** The registered item of a part id, or null when this host does not have it. */
    public static Item itemOf(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.fromNamespaceAndPath(AircraftUpgrades.MOD, id));
        return item == Items.f_41852_ ? null : item;
    }

    /** Whether the works build this part at all. */
    public static boolean known(String id) {
        return COSTS.containsKey(id);
    }

    /** Whether the faction's stock can pay for one of this part right now. */
    public static boolean canAfford(VillageFaction faction, String id) {
        Map<String, Integer> cost = COSTS.get(id);
        if (cost == null || faction == null) return false;
        for (Map.Entry<String, Integer> e : cost.entrySet()) {
            if (!VillageEquipmentStock.canAfford(faction, e.getKey(), e.getValue())) return false;
        }
        return true;
    }

    // ---- paying ---------------------------------------------------------------

    /**
     * Pays for building one part out of the faction's stock. All or nothing:
     * false, with nothing spent, when the part is not one the works build or
     * any of its materials cannot be afforded.
     */
    public static boolean pay(ServerLevel level, VillageFaction faction, String id) {
        Map<String, Integer> cost = COSTS.get(id);
        if (cost == null || faction == null) return false;
        for (Map.Entry<String, Integer> e : cost.entrySet()) {
            if (!VillageEquipmentStock.canAfford(faction, e.getKey(), e.getValue())) return false;
        }
        for (Map.Entry<String, Integer> e : cost.entrySet()) {
            VillageEquipmentStock.spend(level, faction, e.getKey(), e.getValue());
        }
        return true;
    }
}
