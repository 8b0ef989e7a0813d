package com.example.villagerecruits.announce;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * How village factions are named in what players read.
 */
public final class VillageAnnouncer {

    private VillageAnnouncer() {}

    // ---------------------------------------------------------------- names

    /** A faction's name for chat: its special name when it has one, else its id. */
    public static Component factionDisplayName(ServerLevel level, String factionId) {
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        String name = f != null && f.specialName != null && !f.specialName.isEmpty() ? f.specialName : factionId;
        return Component.m_237113_(name);
    }
}
