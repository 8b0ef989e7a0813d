/*
 * Tracks a faction's construction point balance by reporting it, checking a cost against it,
 * deducting and refunding, with cheat-mode factions treated as unlimited and never charged. spend
 * and refund change the faction field directly, then call m_77762_ on the level's
 * VillageFactionSaveData only when a level is passed.
 */
package com.example.villagerecruits.economy;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * Spending for {@link VillageFaction#constructionPoints}.
 * No recruit reserve rule as with {@link com.example.villagerecruits.economy.VillageEconomySpend}.
 */
public class VillageConstructionSpend {

    public static int available(VillageFaction faction) {
        if (faction == null) return 0;
        if (faction.cheatMode) return 1_000_000_000;
        // A negative balance reports as 0 here, though canAfford compares the raw value.
        return Math.max(0, faction.constructionPoints);
    }

    public static boolean canAfford(VillageFaction faction, int cost) {
        if (faction != null && faction.cheatMode) return true;
        return faction != null && faction.constructionPoints >= cost;
    }

    public static boolean spend(ServerLevel level, VillageFaction faction, int cost) {
        if (faction == null) return false;
        // Zero or negative costs succeed with no change, so spending never adds points back.
        if (cost <= 0) return true;
        if (faction.cheatMode) return true;
        if (faction.constructionPoints < cost) return false;
        faction.constructionPoints -= cost;
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
        return true;
    }

    /** Gives construction points back to the faction. */
    public static void refund(ServerLevel level, VillageFaction faction, int amount) {
        if (faction == null || amount <= 0) return;
        faction.constructionPoints += amount;
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
    }
}
