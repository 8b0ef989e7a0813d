package com.example.villagerecruits.armory.cost;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one piece of equipment costs a village: amounts of materials by key (an equipment counter
 * such as {@code iron_ingot}, or a material family such as {@code wood}) plus a money part in
 * emeralds.
 */
public final class ItemPrice {

    private final Map<String, Integer> materials;
    private final int money;

    private ItemPrice(Map<String, Integer> materials, int money) {
        this.materials = materials;
        this.money = money;
    }

    /** A price of {@code materials} plus {@code money} emeralds. */
    public static ItemPrice of(Map<String, Integer> materials, int money) {
        return new ItemPrice(Collections.unmodifiableMap(new LinkedHashMap<>(materials)), money);
    }
}
