package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.SkySaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.TechState;
import com.example.villagerecruits.technology.Technology;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Which of the world's villages are SKY villages, and the small amount of
 * state that differs between them. Markers are persisted through
 * {@link SkySaveData}.
 */
public final class SkyVillages {
    private SkyVillages() {}

    /** Center keys of villages that are sky villages. */
    public static final Set<Long> SKY_CENTERS = new HashSet<>();

    /** How far below an islet's center Y still counts as the island. */
    public static final int ISLAND_DROP_ALLOWED = 4;

    /**
     * Clears the markers without marking anything dirty.
     */
    public static void reset() { SKY_CENTERS.clear(); }

    public static boolean isSkyCenter(BlockPos center) {
        // The isEmpty check returns before the key is computed.
        return center != null && !SKY_CENTERS.isEmpty() && SKY_CENTERS.contains(VillageFaction.centerKey(center));
    }

    /** Key-based variant of {@link #isSkyCenter}. */
    public static boolean isSkyCenterKey(long centerKey) {
        return !SKY_CENTERS.isEmpty() && SKY_CENTERS.contains(centerKey);
    }

    public static void markSky(ServerLevel level, BlockPos center) {
        if (center == null) return;
        // Only a newly added key marks the save dirty and resets SkyRoadBounds; marking an
        // existing sky center changes nothing.
        if (SKY_CENTERS.add(VillageFaction.centerKey(center))) {
            SkySaveData.markDirty(level);
            SkyRoadBounds.reset();
        }
    }

    public static void clearSky(ServerLevel level, BlockPos center) {
        if (center == null) return;
        // Only an actual removal marks the save dirty; SkyRoadBounds is left as it is.
        if (SKY_CENTERS.remove(VillageFaction.centerKey(center))) SkySaveData.markDirty(level);
    }

    /** A faction is a sky village when its seat is in the sky. */
    public static boolean isSkyFaction(VillageFaction faction) {
        return faction != null && isSkyCenter(faction.center);
    }

    /** True when {@code y} lies more than {@link #ISLAND_DROP_ALLOWED} below a sky center. */
    public static boolean belowIsland(BlockPos center, int y) {
        if (!isSkyCenter(center)) return false;
        // With a center Y of 100, y = 96 still counts as island and y = 95 is below it.
        return y < center.m_123342_() - ISLAND_DROP_ALLOWED;
    }

    // ---- settlement --------------------------------------------------------

    /** Ground settlements a sky village may still hold. MAX = no cap. */
    public static int groundSettlementsLeft(VillageFaction faction) {
        // Factions that are not sky factions have no cap.
        if (!isSkyFaction(faction)) return Integer.MAX_VALUE;
        int max = VRConfig.COMMON.SKY_GROUND_SETTLEMENTS_MAX.get();
        // A negative configured max means no cap; 0 allows no ground settlement.
        if (max < 0) return Integer.MAX_VALUE;
        // Clamped at 0, so a faction already over the cap gets 0. For example, max 2 with 3 ground
        // centers held gives 0.
        return Math.max(0, max - countGroundCenters(faction));
    }

    /** Held ground centers of a faction. */
    public static int countGroundCenters(VillageFaction faction) {
        if (faction == null) return 0;
        int n = 0;
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(faction))
            if (!isSkyCenter(c)) n++;
        return n;
    }

    /** Held sky centers of a faction. */
    public static int countSkyCenters(VillageFaction faction) {
        if (faction == null) return 0;
        int n = 0;
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(faction))
            if (isSkyCenter(c)) n++;
        return n;
    }

    // ---- build gates -------------------------------------------------------

    /** May a city plan be built at {@code center}? Sky villages only when configured. */
    public static boolean buildsCityPlan(BlockPos center) {
        // Centers that are not sky centers may always build.
        if (!isSkyCenter(center)) return true;
        return VRConfig.COMMON.SKY_VILLAGES_BUILD.get();
    }

    /**
     * May the faction fly at this settlement? Sky villages always may; anyone
     * else needs Aeronautics active.
     */
    public static boolean mayFly(VillageFaction faction, BlockPos center) {
        // The sky check comes first, so even a null faction may fly at a sky center.
        if (isSkyCenter(center)) return true;
        return faction != null && TechAccess.isActive(faction, Technology.AERONAUTICS);
    }

    /**
     * May the faction fly armed at this settlement? Sky villages always may;
     * anyone else needs Aeronautics at level 2 or higher.
     */
    public static boolean mayFlyArmed(VillageFaction faction, BlockPos center) {
        if (isSkyCenter(center)) return true;
        if (faction == null) return false;
        // Uses effectiveLevel, whereas mayFly checks isActive.
        return TechAccess.effectiveLevel(faction, Technology.AERONAUTICS) >= 2;
    }

    /**
     * May the faction settle ground? Only sky factions are gated, and only when
     * configured to need Aeronautics.
     */
    public static boolean maySettleGround(VillageFaction faction) {
        if (!isSkyFaction(faction)) return true;
        if (!VRConfig.COMMON.SKY_GROUND_NEEDS_AIRCRAFT.get()) return true;
        return TechAccess.isActive(faction, Technology.AERONAUTICS);
    }

    /**
     * Raises a sky faction's Aeronautics to its maximum, plus the medic and
     * firearm lines when configured.
     */
    public static void grantAeronautics(ServerLevel level, VillageFaction faction) {
        // Only sky factions are granted anything here.
        if (level == null || faction == null || !isSkyFaction(faction)) return;
        raise(level, faction, Technology.AERONAUTICS);
        if (VRConfig.COMMON.SKY_GRANT_MEDIC_TECHS.get())
            for (Technology t : MEDIC_LINE) raise(level, faction, t);
        // This return skips only the firearm line; the medic line has already been granted.
        if (!VRConfig.COMMON.SKY_GRANT_FIREARM_TECHS.get()) return;
        for (Technology t : FIREARM_LINE) raise(level, faction, t);
    }

    /** Medic line, granted in order. */
    private static final Technology[] MEDIC_LINE = {
        Technology.MILITIA, Technology.FORMATIONS, Technology.NAVY_SEALS,
        Technology.ELITE_TRAINING, Technology.BATTLE_MEDICS,
    };

    /** Firearm line, granted in order. */
    private static final Technology[] FIREARM_LINE = {
        Technology.BASIC_FIREARMS, Technology.GUNS, Technology.MUSKETS,
        Technology.FIREARM_MACHINING, Technology.PRECISION_FIREARMS,
        Technology.ARMOR_PIERCING, Technology.RIFLING, Technology.MASTERY,
    };

    /** Sets the tech to its maximum level unless it is already there. */
    private static void raise(ServerLevel level, VillageFaction faction, Technology tech) {
        if (tech == null) return;
        // A tech already at or above its maximum is left untouched, so repeat calls write nothing
        // and never lower a level.
        if (TechState.level(faction, tech) >= tech.maxLevel) return;
        TechState.setLevel(level, faction, tech, tech.maxLevel);
    }

    /** The name shown for this village's iron. */
    public static String ironLabel(VillageFaction faction) {
        return isSkyFaction(faction) ? "Hardened Steel" : "Iron";
    }
}
