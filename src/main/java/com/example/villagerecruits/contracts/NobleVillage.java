package com.example.villagerecruits.contracts;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The settlement a Noble speaks for: the village centre nearest him, and its faction. */
public record NobleVillage(VillageFaction faction, BlockPos center) {

    /** The village of this Noble, or null when no faction holds a centre. */
    public static NobleVillage of(ServerLevel level, VillagerNobleEntity noble) {
        NobleVillage best = null;
        double bestSq = Double.MAX_VALUE;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                double d = c.m_123331_(noble.m_20183_());
                if (d < bestSq) { bestSq = d; best = new NobleVillage(f, c); }
            }
        }
        return best;
    }

    public long centerKey() { return VillageFaction.centerKey(center); }
}
