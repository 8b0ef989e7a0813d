package com.example.villagerecruits.armory;

/**
 * Where a {@link GearSet} is filed: per rank, per kind, per tier. The map key of
 * {@code VillageFaction.gear}.
 */
public record GearKey(TroopClass rank, TroopKind kind, int tier) {

    // ---- tiers ---------------------------------------------------------------

    private static final int MIN_TIER = 1;
    private static final int MAX_TIER = 5;

    /** {@code tier} brought into the range gear is filed under. */
    public static int clampTier(int tier) {
        return Math.max(MIN_TIER, Math.min(MAX_TIER, tier));
    }
}
