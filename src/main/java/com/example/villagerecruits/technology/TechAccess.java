package com.example.villagerecruits.technology;

import com.example.villagerecruits.events.MusketCompatFlag;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.HashSet;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Team;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Whether a technology's BEHAVIOUR should run, and at what level — the single answer to "is tech
 * X active?", so a disable switch works everywhere at once.
 *
 * <p>A disabled tech goes to zero inside the level, so everything reading the level stops with it.
 */
public final class TechAccess {

    private TechAccess() {}

    /** Whether behaviour gated on {@code tech} should run for {@code faction}. */
    public static boolean isActive(VillageFaction faction, Technology tech) {
        return effectiveLevel(faction, tech) > 0;
    }

    /**
     * Effective level: 0 when the tree is off, the tech is unavailable on this install, force-disabled
     * by an admin, or switched off by its owner. Otherwise the STORED level.
     */
    public static int effectiveLevel(VillageFaction faction, Technology tech) {
        // Each gate returns 0 as soon as it trips. The owner switch leaves the stored level alone,
        // so switching back on restores the old level.
        if (faction == null || tech == null) return 0;
        if (!treeEnabled()) return 0;           // tech tree master switch
        if (!isAvailable(tech)) return 0;       // e.g. musket tech on an install without the mod
        if (isDisabledByAdmin(tech)) return 0;           // forced off for this world
        if (TechState.isDisabledByOwner(faction, tech)) return 0; // this faction switched it off
        return TechState.level(faction, tech);
    }

    /**
     * Whether a tech can do anything on this install. Firearm techs need the musket mod, the endgame
     * firearm techs their own mods, tanks and aircraft their bridges; everything else is always
     * available.
     */
    public static boolean isAvailable(Technology tech) {
        if (tech == null) return false;
        if (tech.custom) {
            List<String> unlocks = tech.allUnlocks();
            // A custom tech that unlocks nothing is always available.
            if (unlocks.isEmpty()) return true;
            // Available only when at least one unlocked item exists on this install.
            for (String id : unlocks) {
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                // A null parse result is skipped and does not count as available.
                if (rl != null && ForgeRegistries.ITEMS.containsKey(rl)) return true;
            }
            return false;
        }
        if (tech == Technology.BASIC_FIREARMS || tech == Technology.MUSKETS
            || tech == Technology.ARMOR_PIERCING || tech == Technology.RIFLING
            || tech == Technology.MASTERY) {
            return MusketCompatFlag.MUSKET_MOD_PRESENT;
        }
        if (tech == Technology.FIREARM_MACHINING) {
            return com.example.villagerecruits.events.FirearmModFlags.WARIUM_PRESENT;
        }
        if (tech == Technology.PRECISION_FIREARMS) {
            return com.example.villagerecruits.events.FirearmModFlags.TACZ_PRESENT;
        }
        if (tech == Technology.BATTLE_TANKS) {
            return com.example.villagerecruits.tanks.TankBridge.available();
        }
        if (tech == Technology.AERONAUTICS) {
            return com.example.villagerecruits.sky.AircraftBridge.usable();
        }
        return true;
    }

    /**
     * Techs whose behaviour exists in this codebase. A custom tech counts as wired when it unlocks
     * something.
     */
    public static boolean isWired(Technology tech) {
        if (tech == null) return false;
        if (tech.custom) return !tech.allUnlocks().isEmpty();
        // A built-in tech missing from WIRED is never wired, so it is only offered if it leads to
        // an offered tech.
        return WIRED.contains(tech);
    }

    /**
     * Set.of throws on a duplicate element, so listing a tech twice fails class initialisation.
     */
    private static final java.util.Set<Technology> WIRED = java.util.Set.of(
        Technology.CAPACITY,
        Technology.SHIELD_BREAKING,
        Technology.NEUTRAL_MOBS,
        Technology.NAVY_SEALS,
        Technology.ELITE_TRAINING,
        Technology.BATTLE_MEDICS,
        Technology.COMBAT_MEDICS,
        Technology.HORSES,
        Technology.GOLDEN_FOODS,
        Technology.BASIC_FIREARMS,
        Technology.MUSKETS,
        Technology.RIFLING,
        Technology.MASTERY,
        Technology.BATTLE_TANKS,
        Technology.AERONAUTICS,
        Technology.ARMOR_PIERCING,
        Technology.FIREARM_MACHINING,
        Technology.PRECISION_FIREARMS
    );

    /** Whether the option should be LISTED — available, and wired or leading to something offered. */
    public static boolean isOffered(Technology tech) {
        if (tech == null) return false;
        // Listing obeys the same floor the gate does.
        if (!isAvailable(tech)) return false;
        if (isWired(tech)) return true;
        // An unwired tech is still worth listing when it unlocks techs that are offered.
        return unlocksSomethingOffered(tech, new HashSet<>());
    }

    private static boolean unlocksSomethingOffered(Technology tech, java.util.Set<Technology> seen) {
        // seen is shared across the whole search, so a tech reachable by two paths is explored
        // only once.
        if (!seen.add(tech)) return false; // cycle guard: malformed data must not hang a screen
        for (Technology other : Technology.values()) {
            // A tech listing itself as a prerequisite is ignored.
            if (other.equals(tech) || !other.prerequisites().contains(tech)) continue;
            // An unavailable dependent never makes this tech worth listing, even when that
            // dependent is wired.
            if (!isAvailable(other)) continue;
            if (isWired(other) || unlocksSomethingOffered(other, seen)) return true;
        }
        return false;
    }

    /** All techs worth showing, in enum order. */
    public static java.util.List<Technology> offered() {
        java.util.List<Technology> out = new java.util.ArrayList<>();
        for (Technology t : Technology.values()) if (isOffered(t)) out.add(t);
        return out;
    }

    /** By faction id — for call sites holding just the string. */
    public static boolean isActive(String factionId, Technology tech) {
        return effectiveLevel(factionId, tech) > 0;
    }

    /** Effective level by faction id — for call sites holding just the string. */
    public static int effectiveLevel(String factionId, Technology tech) {
        // A null or empty id gives 0 without a faction lookup.
        if (factionId == null || factionId.isEmpty()) return 0;
        return effectiveLevel(VillageFactionManager.getFaction(factionId), tech);
    }

    /** By entity — for call sites holding a recruit or the player. */
    public static boolean isActive(Entity entity, Technology tech) {
        return effectiveLevel(entity, tech) > 0;
    }

    /** Effective level by entity — a recruit or player; unteamed collapses to 0 (no faction). */
    public static int effectiveLevel(Entity entity, Technology tech) {
        if (entity == null) return 0;
        Team team = entity.m_5647_();
        if (team == null) return 0; // unteamed: no faction, no bonus
        // The team's m_5758_ value is used as the faction id.
        return effectiveLevel(team.m_5758_(), tech);
    }

    /** The tree's master switch, by itself. Defaults to on when the config cannot be read. */
    public static boolean treeEnabled() {
        // A config that cannot be read leaves the tree on. The deny list below does the opposite
        // and denies nothing.
        try { return com.example.villagerecruits.config.VRConfig.COMMON.TECH_ENABLED.get(); }
        catch (Throwable ignored) { return true; }
    }

    /** Cached parse of TECH_DISABLED_LIST, invalidated when the config list object changes. Lowercased
     *  entries so "FIREARMS" and "Firearms" deny the same tech. */
    private static volatile java.util.List<? extends String> disabledSource;
    private static volatile java.util.Set<String> disabledCache = java.util.Set.of();

    /**
     * Whether an admin denied {@code tech} outright (TECH_DISABLED_LIST). A null tech counts as
     * denied. {@link #effectiveLevel} applies this, so every level read obeys the deny.
     */
    public static boolean isDisabledByAdmin(Technology tech) {
        if (tech == null) return true;
        // Entries are lowercased, so only a lowercase key can match.
        return adminDisabledKeys().contains(tech.key);
    }

    private static java.util.Set<String> adminDisabledKeys() {
        java.util.List<? extends String> raw;
        try {
            raw = com.example.villagerecruits.config.VRConfig.COMMON.TECH_DISABLED_LIST.get();
        } catch (Throwable ignored) {
            return java.util.Set.of(); // config not readable: deny nothing rather than everything
        }
        // This is an identity check, not equals, so a new list object is always re-parsed.
        if (raw == disabledSource) return disabledCache; // same list as last time: reuse the parse
        java.util.Set<String> parsed = new java.util.HashSet<>();
        for (String s : raw) {
            if (s != null && !s.isBlank()) parsed.add(s.trim().toLowerCase(java.util.Locale.ROOT));
        }
        disabledSource = raw;
        disabledCache = parsed;
        return parsed;
    }

    /** Drops the cached parse so the next read re-parses the config list. */
    public static void invalidateAdminCache() {
        // Setting the source to null makes the next read miss the identity check and parse again.
        disabledSource = null;
        disabledCache = java.util.Set.of();
    }
}
