/*
 * Spends economy points while holding back a reserve equal to the recruit count times the
 * configured per-recruit amount. surplus and spend both measure against reserveFloor, and
 * cheat-mode factions spend without deduction. The two-argument spend passes no level, so it never
 * calls m_77762_.
 */
package com.example.villagerecruits.economy;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * Economy spending that keeps a reserve for every current recruit.
 */
public class VillageEconomySpend {

    public static int reserveFloor(VillageFaction faction) {
        if (faction == null) return 0;
        int per = VRConfig.COMMON.ECONOMY_RESERVE_PER_RECRUIT.get();
        // For example, 5 per recruit with 3 recruits gives a floor of 15.
        return per * faction.recruits.size();
    }

    public static int surplus(VillageFaction faction) {
        if (faction == null) return 0;
        if (faction.cheatMode) return Integer.MAX_VALUE;
        return Math.max(0, faction.economyPoints - reserveFloor(faction));
    }

    public static boolean spend(VillageFaction faction, int cost) {
        return spend(null, faction, cost);
    }

    public static boolean spend(ServerLevel level, VillageFaction faction, int cost) {
        if (faction == null) return false;
        if (faction.cheatMode) return true;
        // With 20 points and a floor of 15, a cost of 5 passes and a cost of 6 fails.
        if (faction.economyPoints - cost < reserveFloor(faction)) return false;
        faction.economyPoints -= cost;
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
        return true;
    }
}
