package com.example.villagerecruits.special;

import com.example.villagerecruits.faction.VillageFaction;

/**
 * Special factions: villages given a specialization ({@link VillageFaction#specialType}).
 */
public final class SpecialFactionManager {
    private SpecialFactionManager() {}

    // ---------------------------------------------------------------- costs

    /**
     * A gear cost as {@code faction} pays it. No specialization declares a cost scale, so every
     * faction, special or not, pays the listed amount.
     */
    public static int scaleCost(VillageFaction faction, int cost) {
        return cost;
    }
}
