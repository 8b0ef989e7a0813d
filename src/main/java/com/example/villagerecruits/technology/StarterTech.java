package com.example.villagerecruits.technology;

import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * The starter pick: when the tech tree is on, a faction may pick ONE bottom-tier tech for free,
 * researched immediately.
 */
public final class StarterTech {

    private static final int STARTER_TIER = 1;

    private StarterTech() {}

    /** True when the tree itself is on AND the starter rule is on. */
    public static boolean enabled() {
        return com.example.villagerecruits.config.VRConfig.COMMON.TECH_ENABLED.get()
            && com.example.villagerecruits.config.VRConfig.COMMON.STARTER_TECH_ENABLED.get();
    }

    /** The pickable techs — every tier `STARTER_TIER` tech that is live. */
    public static java.util.List<Technology> pool() {
        java.util.List<Technology> out = new java.util.ArrayList<>();
        for (Technology t : Technology.values()) {
            if (isInPool(t)) out.add(t);
        }
        return out;
    }

    /**
     * One tech's membership — what {@link #pool} lists AND {@link #pick} guards. "Live" means a
     * tier `STARTER_TIER` tech that is both offered and wired.
     */
    public static boolean isInPool(Technology tech) {
        return tech != null
            && tech.tier == STARTER_TIER
            && TechAccess.isOffered(tech)
            && TechAccess.isWired(tech);
    }

    public static boolean hasPicked(VillageFaction faction) {
        // A blank key counts as no pick.
        return faction != null && faction.starterTech != null && !faction.starterTech.isBlank();
    }

    /** True while the faction owes a starter pick (enabled, hasn't picked, and the pool isn't empty). */
    public static boolean isAvailable(VillageFaction faction) {
        // An empty pool means no pick is owed.
        return enabled()
            && faction != null
            && !hasPicked(faction)
            && !pool().isEmpty();
    }

    public static Technology picked(VillageFaction faction) {
        return hasPicked(faction) ? Technology.byKey(faction.starterTech) : null;
    }

    /**
     * Record the pick: at least level 1 of the chosen tech, if a pick is owed and the tech is in
     * the pool.
     *
     * @return true if the pick was applied
     */
    public static boolean pick(ServerLevel level, VillageFaction faction, Technology tech) {
        // Both checks run before any change, so a refused pick leaves the faction untouched. A
        // second pick is refused because hasPicked is then true.
        if (!isAvailable(faction) || !isInPool(tech)) return false;
        faction.starterTech = tech.key;
        // max keeps a higher level the faction already has. The pick never lowers a level.
        TechState.setLevel(level, faction, tech, Math.max(1, TechState.level(faction, tech)));
        return true;
    }

    /**
     * AI pick: a WEIGHTED draw from the pool, not uniform. Deterministic per faction id, so a
     * faction always draws the same tech.
     */
    public static Technology aiChoice(VillageFaction faction) {
        java.util.List<Technology> p = pool();
        if (p.isEmpty()) return null;
        int total = 0;
        for (Technology t : p) total += weight(t);
        if (total <= 0) return p.get(0);
        // hashCode spread → int in [0, total), stable per faction
        int roll = (int) Math.floorMod((long) faction.id.hashCode() * 2654435761L, total);
        for (Technology t : p) {
            roll -= weight(t);
            if (roll < 0) return t;
        }
        return p.get(p.size() - 1);
    }

    /** Pick weight: basic firearms heaviest, a few others doubled. */
    private static int weight(Technology t) {
        if (t == Technology.BASIC_FIREARMS) return 3;
        if (t == Technology.CAPACITY || t == Technology.HORSES
            || t == Technology.SHIELD_BREAKING) return 2;
        return 1;
    }
}
