package com.example.villagerecruits.technology;

import com.example.villagerecruits.economy.materials.FamilyBill;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * What research costs. A node declares its level-1 price and research points; level {@code n}
 * costs {@code n} times that. Materials are paid up front when research starts (families from
 * the {@link VillageMaterialStock}, iron ingots from the {@link VillageEquipmentStock}) and
 * refunded if it is cancelled; research points are time.
 */
public final class TechCosts {

    private TechCosts() {}

    /** Equipment-stock key ingots are paid from. */
    static final String INGOT_KEY = "iron_ingot";

    /** The materials one level costs. */
    public record Price(int wood, int stone, int sand, int wool, int ingots) {

        /** The family part of the price. */
        FamilyBill bill() {
            FamilyBill b = new FamilyBill();
            b.add(ResourceFamily.WOOD, wood);
            b.add(ResourceFamily.STONE, stone);
            b.add(ResourceFamily.SAND, sand);
            b.add(ResourceFamily.WOOL, wool);
            return b;
        }
    }

    // ---------------------------------------------------------------- prices

    /** Price of the faction's next level of {@code tech}, or null when it is maxed. */
    public static Price nextLevelPrice(VillageFaction faction, Technology tech) {
        if (tech == null || TechState.isMaxed(faction, tech)) return null;
        return priceAt(tech, TechState.level(faction, tech) + 1);
    }

    /** Price of reaching {@code level} of {@code tech}. */
    static Price priceAt(Technology tech, int level) {
        int n = Math.max(1, level);
        return new Price(tech.wood * n, tech.stone * n, tech.sand * n, tech.wool * n, tech.ingots * n);
    }

    /** Research points needed to reach {@code level} of {@code tech}; at least 1. */
    public static int researchPoints(Technology tech, int level) {
        if (tech == null) return 1;
        return Math.max(1, tech.research * Math.max(1, level));
    }

    // ---------------------------------------------------------------- paying

    static boolean canAfford(VillageFaction faction, Price price) {
        return VillageMaterialStock.canAfford(faction, price.bill())
                && VillageEquipmentStock.canAfford(faction, INGOT_KEY, price.ingots());
    }

    /** Pay the whole price, or nothing when any part is short. */
    static boolean pay(ServerLevel level, VillageFaction faction, Price price) {
        if (!canAfford(faction, price)) return false;
        if (!VillageMaterialStock.spend(level, faction, price.bill())) return false;
        VillageEquipmentStock.spend(level, faction, INGOT_KEY, price.ingots());
        return true;
    }

    /** Give a paid price back. */
    static void refund(ServerLevel level, VillageFaction faction, Price price) {
        VillageMaterialStock.refund(level, faction, price.bill());
        VillageEquipmentStock.addRefund(level, faction, INGOT_KEY, price.ingots());
    }

    /** What the faction lacks for its next level of {@code tech}, e.g. {@code "40 Wood, 12 Iron"}. */
    public static String shortfall(VillageFaction faction, Technology tech) {
        Price price = nextLevelPrice(faction, tech);
        if (price == null) return "nothing";
        List<String> parts = new ArrayList<>();
        for (Map.Entry<ResourceFamily, Integer> e : VillageMaterialStock.shortfall(faction, price.bill()).entrySet()) {
            String name = e.getKey().name();
            parts.add(e.getValue() + " " + name.charAt(0) + name.substring(1).toLowerCase(java.util.Locale.ROOT));
        }
        if (!VillageEquipmentStock.canAfford(faction, INGOT_KEY, price.ingots())) {
            parts.add((price.ingots() - VillageEquipmentStock.spendable(faction, INGOT_KEY)) + " Iron");
        }
        return parts.isEmpty() ? "nothing" : String.join(", ", parts);
    }
}
