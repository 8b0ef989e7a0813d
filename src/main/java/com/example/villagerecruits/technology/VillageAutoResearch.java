package com.example.villagerecruits.technology;

import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * The AI's research pick: among the offered nodes the faction could start now, the lowest tier
 * and level first, with a boost for the steps the {@link ArmourAlarm} wants.
 */
public final class VillageAutoResearch {

    private VillageAutoResearch() {}

    /** The technology the faction would research next, or null when nothing can be started. */
    public static Technology choose(ServerLevel level, VillageFaction faction) {
        if (faction == null || !TechAccess.treeEnabled()) return null;
        long now = level == null ? 0L : level.m_46467_();
        Technology best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (Technology t : TechAccess.offered()) {
            if (TechAccess.isDisabledByAdmin(t) || TechState.isMaxed(faction, t)) continue;
            if (TechState.slotOf(faction, t) >= 0 || !TechState.prerequisitesMet(faction, t)) continue;
            double score = 1.0 / Math.max(1, t.tier + TechState.level(faction, t))
                    + ArmourAlarm.bonusFor(faction, t, now);
            if (score > bestScore) {
                best = t;
                bestScore = score;
            }
        }
        return best;
    }
}
