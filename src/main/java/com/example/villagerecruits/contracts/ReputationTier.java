package com.example.villagerecruits.contracts;

import net.minecraft.ChatFormatting;

/**
 * A standing (about -100 to 100) in words, with its chat colour and the tier of
 * contract work a Noble will give at it (0 = none).
 */
public enum ReputationTier {
    HATED("Hated", ChatFormatting.DARK_RED, 0),
    HOSTILE("Hostile", ChatFormatting.RED, 0),
    NEUTRAL("Neutral", ChatFormatting.GRAY, 1),
    FRIENDLY("Friendly", ChatFormatting.GREEN, 2),
    HONORED("Honored", ChatFormatting.AQUA, 3);

    private final String display;
    private final ChatFormatting color;
    private final int contractTier;

    ReputationTier(String display, ChatFormatting color, int contractTier) {
        this.display = display;
        this.color = color;
        this.contractTier = contractTier;
    }

    /** The tier of a standing: at or below -60 Hated, -25 Hostile, under 25 Neutral, under 60 Friendly. */
    public static ReputationTier of(int rep) {
        if (rep <= -60) return HATED;
        if (rep <= -25) return HOSTILE;
        if (rep < 25) return NEUTRAL;
        if (rep < 60) return FRIENDLY;
        return HONORED;
    }

    public String display() { return display; }

    public ChatFormatting chatColor() { return color; }

    /** The highest tier of contract this standing may accept; 0 = no work at all. */
    public int contractTier() { return contractTier; }
}
