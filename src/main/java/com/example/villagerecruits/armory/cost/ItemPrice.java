package com.example.villagerecruits.armory.cost;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.special.datapack.GearCost;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * What one piece of equipment costs a village: amounts of materials by key (an equipment counter
 * such as {@code iron_ingot}, or a material family such as {@code wood}) plus a money part in
 * emeralds. A refused price carries no amounts, only the reason the item cannot be supplied.
 */
public final class ItemPrice {

    private final Map<String, Integer> materials;
    private final int money;
    private final String refusal;

    private ItemPrice(Map<String, Integer> materials, int money, String refusal) {
        this.materials = materials;
        this.money = money;
        this.refusal = refusal;
    }

    /** A price of {@code materials} plus {@code money} emeralds. */
    public static ItemPrice of(Map<String, Integer> materials, int money) {
        return new ItemPrice(Collections.unmodifiableMap(new LinkedHashMap<>(materials)), money, null);
    }

    /** An item the village cannot supply, with the reason why. */
    public static ItemPrice refused(String reason) {
        return new ItemPrice(Map.of(), 0, reason);
    }

    // ---- reads ---------------------------------------------------------------

    /** Material amounts by key; empty when free or refused. */
    public Map<String, Integer> materials() { return materials; }

    /** The money part, in emeralds. */
    public int money() { return money; }

    /** True when the item cannot be supplied at any price; {@link #refusal} says why. */
    public boolean isRefused() { return refusal != null; }

    /** Why the item is refused, or {@code null} when it is not. */
    public String refusal() { return refusal; }

    /** True when nothing is owed: no materials and no money. */
    public boolean isFree() { return !isRefused() && materials.isEmpty() && money <= 0; }

    // ---- paying --------------------------------------------------------------

    /**
     * Takes the materials from the faction, all or nothing, out of what is spendable above its
     * reserves: counters from the equipment stock, families from the material stock, as
     * {@link GearCost} settles them. False, and nothing taken, when it cannot pay or the price is
     * refused. The money part is not taken here: it is what a buyer pays in emeralds.
     */
    public boolean charge(ServerLevel level, VillageFaction faction) {
        if (isRefused() || faction == null) return false;
        GearCost cost = GearCost.of(materials);
        if (!cost.canAfford(faction)) return false;
        cost.spend(level, faction);
        return true;
    }

    @Override
    public String toString() {
        if (isRefused()) return "refused: " + refusal;
        StringBuilder sb = new StringBuilder();
        materials.forEach((k, v) -> sb.append(v).append(' ').append(k).append(", "));
        if (money > 0) sb.append(money).append(" emeralds, ");
        return sb.length() == 0 ? "free" : sb.substring(0, sb.length() - 2);
    }
}
