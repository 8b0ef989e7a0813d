package com.example.villagerecruits.diplomacy;

import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Who may speak for a faction. A player leads a faction when he is the team
 * leader of the Recruits faction with that id.
 */
public final class LeaderInteractionManager {

    private LeaderInteractionManager() {}

    // ---------------------------------------------------------------- leader

    /** True when {@code player} is the team leader of the Recruits faction {@code factionId}. */
    public static boolean isFactionLeader(ServerPlayer player, String factionId) {
        if (player == null || factionId == null || FactionEvents.recruitsFactionManager == null) return false;
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
        if (rf == null) return false;
        UUID leader = rf.getTeamLeaderUUID();
        return leader != null && leader.equals(player.m_20148_());
    }
}
