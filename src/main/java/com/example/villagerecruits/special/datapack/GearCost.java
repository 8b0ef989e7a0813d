package com.example.villagerecruits.special.datapack;

import com.example.villagerecruits.economy.materials.FamilyBill;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.special.SpecialFactionManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/**
 * A piece's build cost, parsed from a {@code "cost"} map. Each entry is either a
 * resource family (settled against the village material stock) or a literal
 * resource id (settled against the equipment counters). Every amount is scaled
 * per faction before it is checked, spent or refunded.
 */
public final class GearCost {

    /** Resources a piece may be priced in. Anything else is reported by {@link #unknownCounters()}. */
    private static final List<String> KNOWN_COUNTER_ORDER = List.of(
            "iron_ingot", "gold_ingot", "copper_ingot",
            "minecraft:diamond", "minecraft:coal", "minecraft:redstone", "minecraft:lapis_lazuli",
            "leather", "food_grain", "food_meat");

    /** Lookup view of {@link #KNOWN_COUNTER_ORDER}. */
    private static final Set<String> KNOWN_COUNTERS = Set.copyOf(KNOWN_COUNTER_ORDER);

    /** The known-counter names, in declared order. */
    public static List<String> knownCounters() {
        return KNOWN_COUNTER_ORDER;
    }

    /**
     * Kept in insertion order, so unknownCounters() and toString() list literal ids in the order
     * the raw map gave them. Families follow enum order.
     */
    private final Map<String, Integer> counters = new LinkedHashMap<>();
    private final EnumMap<ResourceFamily, Integer> families = new EnumMap<>(ResourceFamily.class);

    /**
     * A null map gives an empty cost. Entries with a null key, a null amount or an amount of zero
     * or below are dropped. Keys that parse to the same family have their amounts summed.
     */
    public static GearCost of(Map<String, Integer> raw) {
        GearCost c = new GearCost();
        if (raw == null) return c;
        for (Map.Entry<String, Integer> e : raw.entrySet()) {
            if (e.getKey() == null || e.getValue() == null || e.getValue() <= 0) continue;
            ResourceFamily fam = ResourceFamily.parse(e.getKey());
            if (fam != null) c.families.merge(fam, e.getValue(), Integer::sum);
            else c.counters.merge(e.getKey(), e.getValue(), Integer::sum);
        }
        return c;
    }

    /** Counter names that are not a {@link #KNOWN_COUNTERS known resource}. */
    public List<String> unknownCounters() {
        List<String> out = new ArrayList<>();
        for (String k : counters.keySet()) if (!KNOWN_COUNTERS.contains(k)) out.add(k);
        return out;
    }

    public boolean isEmpty() {
        return counters.isEmpty() && families.isEmpty();
    }

    /**
     * Rebuilt on every call, so every family amount goes through scaleCost for the given faction
     * each time.
     */
    private FamilyBill bill(VillageFaction faction) {
        FamilyBill b = new FamilyBill();
        for (Map.Entry<ResourceFamily, Integer> e : families.entrySet()) {
            b.add(e.getKey(), SpecialFactionManager.scaleCost(faction, e.getValue()));
        }
        return b;
    }

    /**
     * Literal counters are checked one by one and the first shortfall returns false. An empty cost
     * is always affordable.
     */
    public boolean canAfford(VillageFaction faction) {
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            if (!VillageEquipmentStock.canAfford(faction, e.getKey(), SpecialFactionManager.scaleCost(faction, e.getValue()))) {
                return false;
            }
        }
        return families.isEmpty() || VillageMaterialStock.canAfford(faction, bill(faction));
    }

    /**
     * Does not re-check affordability, so call canAfford first. The material stock is only touched
     * when at least one family is present.
     */
    public void spend(ServerLevel level, VillageFaction faction) {
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            VillageEquipmentStock.spend(level, faction, e.getKey(), SpecialFactionManager.scaleCost(faction, e.getValue()));
        }
        if (!families.isEmpty()) VillageMaterialStock.spend(level, faction, bill(faction));
    }

    /** Returns the scaled cost to the faction's stocks. */
    public void refund(ServerLevel level, VillageFaction faction) {
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            VillageEquipmentStock.addRefund(level, faction, e.getKey(), SpecialFactionManager.scaleCost(faction, e.getValue()));
        }
        if (!families.isEmpty()) VillageMaterialStock.refund(level, faction, bill(faction));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Literal counters come first, then families in lowercase, e.g. "3 iron_ingot 2 <family>".
        // The trailing space is trimmed, and an empty cost gives "".
        for (Map.Entry<String, Integer> e : counters.entrySet()) sb.append(e.getValue()).append(' ').append(e.getKey()).append(' ');
        for (Map.Entry<ResourceFamily, Integer> e : families.entrySet()) {
            sb.append(e.getValue()).append(' ').append(e.getKey().name().toLowerCase(Locale.ROOT)).append(' ');
        }
        return sb.toString().trim();
    }
}
