package com.example.villagerecruits.economy.merchant;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base emerald prices of the recruit types a player buys in a faction's
 * villages: from a village patrol, or hired through the faction's leader.
 * The faction's recruit tax (the merchant's Tax tab) comes on top for every
 * member but the leader.
 */
public final class RecruitBuyPricing {

    private RecruitBuyPricing() {}

    /** Recruit type → label, in the order the Tax tab lists them. */
    public static final Map<String, String> LABELS = new LinkedHashMap<>();

    /** Recruit type → {patrol base, leader hire base}; -1 = not bought that way. */
    private static final Map<String, int[]> BASES = new LinkedHashMap<>();

    static {
        type("recruit", "Recruit", 4, 6);
        type("shieldman", "Shieldman", 6, 8);
        type("bowman", "Bowman", 6, 8);
        type("crossbowman", "Crossbowman", 8, 10);
        type("horseman", "Horseman", 12, 16);
        type("nomad", "Nomad", 14, 18);
        type("captain", "Captain", -1, 24);
        type("siege_engineer", "Siege Engineer", -1, 24);
    }

    private static void type(String type, String label, int patrol, int leaderHire) {
        LABELS.put(type, label);
        BASES.put(type, new int[] { patrol, leaderHire });
    }

    // ---- Prices -------------------------------------------------------------

    /** Emeralds a patrol recruit of {@code type} costs, or -1. */
    public static int patrolBaseFor(String type) {
        int[] b = BASES.get(type);
        return b == null ? -1 : b[0];
    }

    /** Emeralds hiring a soldier of {@code type} through the leader costs, or -1. */
    public static int leaderHireBaseFor(String type) {
        int[] b = BASES.get(type);
        return b == null ? -1 : b[1];
    }
}
