package com.example.villagerecruits.armory;

/**
 * The ranks of a village army, each with its own {@link Loadout}. On an auto
 * tier cap a rank wears {@link #defaultTierOffset()} tiers below the faction's
 * best (see {@link Loadout#effectiveTier}): line soldiers one below, officers
 * the best.
 */
public enum TroopClass {
    SOLDIER(1),
    LEADER(0),
    COMMANDER(0);

    private final int defaultTierOffset;

    TroopClass(int defaultTierOffset) {
        this.defaultTierOffset = defaultTierOffset;
    }

    /** Tiers below the faction's best tier this rank wears when its loadout is on auto. */
    public int defaultTierOffset() {
        return defaultTierOffset;
    }
}
