package com.example.villagerecruits.world;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Founds the village whose hall was just built: its recruit block becomes the centre of a new
 * {@code village_N} faction, unless a faction already holds that centre.
 */
public final class VillageFoundingNudge {

    private VillageFoundingNudge() {}

    /** The faction holding {@code center} after the call: the one already there, or a new one. */
    public static VillageFaction register(ServerLevel level, BlockPos center) {
        if (level == null || center == null) return null;
        synchronized (VillageFactionManager.FACTION_LOCK) {
            for (VillageFaction f : VillageFactionManager.getFactions().values()) {
                if (VillageFactionManager.getAllCentersOfFaction(f).contains(center)) return f;
            }
            int n = 1;
            while (VillageFactionManager.getFactions().containsKey("village_" + n)) n++;
            VillageFaction f = new VillageFaction("village_" + n);
            f.center = center.m_7949_();
            VillageFactionManager.getFactions().put(f.id, f);
            VillageFactionSaveData.get(level).m_77762_();
            return f;
        }
    }
}
