package com.example.villagerecruits.assessment;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;

/**
 * How a side stands against armour. Arrows and plain muskets cannot hurt a tank; armour-piercing
 * rounds and tanks of its own can.
 */
public final class TankThreat {
    private TankThreat() {}

    /**
     * Whether {@code faction} already has an answer to armour: armour-piercing rounds or battle
     * tanks, researched and active on this install.
     */
    public static boolean canAnswerArmour(VillageFaction faction) {
        if (faction == null) return false;
        return TechAccess.isActive(faction, Technology.ARMOR_PIERCING)
                || TechAccess.isActive(faction, Technology.BATTLE_TANKS);
    }
}
