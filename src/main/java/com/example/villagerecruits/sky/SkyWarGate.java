package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;

import net.minecraft.core.BlockPos;

/**
 * Who may ATTACK a sky village.
 *
 * <p>When {@code SKY_REQUIRE_AERONAUTICS} is on, only sky factions and factions
 * with Aeronautics active may attack a sky village. Every refusal can be
 * explained through {@link #explainRefusal}.</p>
 */
public final class SkyWarGate {
    private SkyWarGate() {}

    /**
     * May {@code attacker} raid the village at {@code targetCenter}?
     *
     * @param attacker the attacking faction, or null
     */
    public static boolean mayAttack(VillageFaction attacker, BlockPos targetCenter) {
        // Targets that are not sky villages, or a disabled setting, never refuse, even with a null
        // attacker.
        if (!SkyVillages.isSkyCenter(targetCenter)) return true;
        if (!VRConfig.COMMON.SKY_REQUIRE_AERONAUTICS.get()) return true;
        if (attacker == null) return false;
        // A sky faction is already in the air.
        if (SkyVillages.isSkyFaction(attacker)) return true;
        return hasAeronautics(attacker);
    }

    /** Sky factions count as having Aeronautics; others need it active. */
    public static boolean hasAeronautics(VillageFaction faction) {
        if (faction == null) return false;
        if (SkyVillages.isSkyFaction(faction)) return true;
        return TechAccess.isActive(faction, Technology.AERONAUTICS);
    }

    /** Why the raid is refused, or {@code null} if it is not refused. */
    public static String explainRefusal(VillageFaction attacker, BlockPos targetCenter) {
        if (!SkyVillages.isSkyCenter(targetCenter)) return null;
        if (!VRConfig.COMMON.SKY_REQUIRE_AERONAUTICS.get()) return null;
        // A null attacker gets its own message, since it has no id to name.
        if (attacker == null) return "no attacking faction";
        // Delegating to mayAttack keeps the result null exactly when mayAttack allows the raid.
        if (mayAttack(attacker, targetCenter)) return null;
        return "target is a SKY village and " + attacker.id + " has not researched Aeronautics";
    }
}
