package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.faction.VillageFactionManager;

/**
 * Which factions are players' own: their villages build, trade and forge
 * on the terms their players set, where AI villages decide for themselves.
 */
public final class PlayerBuildConsent {

    private PlayerBuildConsent() {}

    /** True for a known faction that is not an AI village. */
    public static boolean isPlayerFaction(String factionId) {
        return factionId != null && VillageFactionManager.getFaction(factionId) != null
                && !VillageFactionManager.isAiVillageFaction(factionId);
    }
}
