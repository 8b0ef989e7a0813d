package com.example.villagerecruits.diplomacy;

import net.minecraft.server.level.ServerPlayer;

/**
 * A player faction's leader answers the diplomacy proposals the AI puts to it ("the AI proposes
 * and the leader decides"). Nothing files a proposal yet, so every answer finds none waiting.
 */
public final class PlayerDiplomacyConsent {

    private PlayerDiplomacyConsent() {}

    /** Accepts or refuses the proposal {@code id} waiting for the player's answer. */
    public static void respond(ServerPlayer player, int id, boolean accept) {
        String faction = LeaderInteractionManager.factionIdOf(player);
        if (faction == null || !LeaderInteractionManager.isFactionLeader(player, faction)) {
            LeaderInteractionManager.tell(player, "Only a faction leader answers diplomacy proposals.");
            return;
        }
        LeaderInteractionManager.tell(player, "No diplomacy proposal #" + id + " is waiting for your answer.");
    }
}
