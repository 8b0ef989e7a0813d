/*
 * Turns a player's request in chat into a new village faction. The new faction takes the secondary
 * village he stands in and is led by him. Checks run in order: he must have a faction, must not
 * lead it, and must stand near one of its centres that is not the capital. Only then is the new
 * faction registered, its team created and a claim on that chunk moved over. Both factions are set
 * as enemies, both save data sets are marked dirty, and the old faction's players are told.
 */
package com.example.villagerecruits.rebellion;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsSaveData;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.scores.Team;

/**
 * A member standing in a secondary village of his faction takes it out as a new faction he leads,
 * at war with the old one. One question, one answer, in chat.
 */
public final class PlayerRebellionManager {

    private PlayerRebellionManager() {}

    /** How far from a village centre a player still stands in it. */
    private static final int VILLAGE_RADIUS = 64;

    public static void requestRebellion(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Team team = player.m_5647_();
        // The player's scoreboard team name doubles as the village faction id.
        VillageFaction old = team == null ? null : VillageFactionManager.getFaction(team.m_5758_());
        if (old == null) {
            tell(player, "You are not in a faction to rebel against.");
            return;
        }
        String oldName = nameOf(old.id);
        if (LeaderInteractionManager.isFactionLeader(player, old.id)) {
            tell(player, "You lead " + oldName + ": there is no one above you to rebel against.");
            return;
        }
        BlockPos at = null;
        // Only horizontal distance counts. The start bound of 64 squared, 4096, rejects far
        // centres, and each hit lowers it so the nearest one wins. A centre 30 and 40 blocks off
        // gives 900 + 1600 = 2500, so it is taken, and later centres must then come in at 2500 or
        // less.
        double bestSq = (double) VILLAGE_RADIUS * VILLAGE_RADIUS;
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(old)) {
            if (c == null) continue;
            double dx = c.m_123341_() - player.m_20183_().m_123341_(), dz = c.m_123343_() - player.m_20183_().m_123343_();
            if (dx * dx + dz * dz <= bestSq) { bestSq = dx * dx + dz * dz; at = c; }
        }
        if (at == null) {
            tell(player, "You must stand in a village of " + oldName + " to raise it in rebellion.");
            return;
        }
        if (at.equals(old.center)) {
            tell(player, "This is the capital of " + oldName + ": a rebellion can only take a secondary village.");
            return;
        }

        // The village leaves the old faction as a new one, led by the rebel.
        String id = "rebels_" + player.getScoreboardName().toLowerCase(Locale.ROOT);
        // Finds an id free in both registries: a player named Ab tries rebels_ab, then
        // rebels_ab_2, rebels_ab_3, and so on.
        for (int i = 2; VillageFactionManager.getFaction(id) != null
                || FactionEvents.recruitsFactionManager.getFactionByStringID(id) != null; i++) {
            id = "rebels_" + player.getScoreboardName().toLowerCase(Locale.ROOT) + "_" + i;
        }
        String name = player.getScoreboardName() + "'s Free Village";
        VillageFaction rebels = new VillageFaction(id);
        rebels.center = at;
        // The centre leaves the old faction and the new faction is registered under the same lock,
        // so other holders of the lock see both changes or neither.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            old.additionalCenters.remove(at);
            VillageFactionManager.getFactions().put(id, rebels);
        }
        VillageFactionSaveData.get(level).m_77762_();
        RecruitsFaction rf = FactionEvents.createTeam(level, id, name, player);
        // An arithmetic shift by 4 floors to chunk coordinates: block x 100 gives chunk 6, and
        // block x -1 gives chunk -1.
        ChunkPos chunk = new ChunkPos(at.m_123341_() >> 4, at.m_123343_() >> 4);
        // Only a claim centred on this exact chunk is replaced by one for the new faction. When
        // there is none, no claim is made.
        if (ClaimEvents.recruitsClaimManager.getAllClaims().removeIf(c -> c.getCenter().equals(chunk))) {
            ClaimEvents.recruitsClaimManager.getAllClaims().add(new RecruitsClaim(rf, chunk));
        }
        // Relations are set in both directions so each side treats the other as an enemy.
        FactionEvents.recruitsDiplomacyManager.setRelation(id, old.id, RecruitsDiplomacyManager.DiplomacyStatus.ENEMY);
        FactionEvents.recruitsDiplomacyManager.setRelation(old.id, id, RecruitsDiplomacyManager.DiplomacyStatus.ENEMY);
        RecruitsSaveData.get(level).m_77762_();

        for (ServerPlayer p : FactionEvents.recruitsFactionManager.getPlayersInTeam(old.id, level)) {
            tell(p, player.getScoreboardName() + " has raised the village at " + at.m_123344_()
                    + " in rebellion: it is now " + name + ", at war with " + oldName + ".");
        }
        tell(player, "The village at " + at.m_123344_() + " follows you out of " + oldName + ": you lead "
                + name + " (" + id + "), at war with " + oldName + ".");
    }

    /**
     * Falls back to the raw id when the recruits faction has no entry for it.
     */
    private static String nameOf(String factionId) {
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
        return rf != null ? rf.getTeamDisplayName() : factionId;
    }

    private static void tell(ServerPlayer player, String text) {
        player.m_213846_(Component.m_237113_(text));
    }
}
