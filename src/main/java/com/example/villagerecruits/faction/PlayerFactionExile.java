package com.example.villagerecruits.faction;

import com.example.villagerecruits.data.VillageFactionSaveData;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Decides what happens to a player faction (one whose id is not a generated
 * "village_" id) once it has lost its last village: it is kept but landless
 * when the config allows it and a real leader or member remains, otherwise it
 * is dissolved.
 */
public final class PlayerFactionExile {

    /** What {@link #onVillageLost} did. NOT_APPLICABLE means nothing was done. */
    public enum Outcome { NOT_APPLICABLE, EXILED, REMOVED, FREED_MEMBERS }

    private PlayerFactionExile() {}

    /**
     * Called when {@code defeated} has lost a village. No-op unless it is a
     * player faction that holds no center and no claim any more. Decides between
     * kept-but-landless and dissolving the faction.
     */
    public static Outcome onVillageLost(ServerLevel level, VillageFaction defeated, String winnerId) {
        // Missing inputs return NOT_APPLICABLE, so callers treat them as "nothing was done" and no
        // state is touched.
        if (level == null || defeated == null || defeated.id == null) return Outcome.NOT_APPLICABLE;
        // Generated village factions have ids starting with "village_". Player-built ones don't.
        if (defeated.id.startsWith("village_")) return Outcome.NOT_APPLICABLE;
        // Still holds land somewhere: nothing to do.
        if (defeated.center != null) return Outcome.NOT_APPLICABLE;
        // A null list and an empty list both count as "no additional centers".
        if (defeated.additionalCenters != null && !defeated.additionalCenters.isEmpty()) return Outcome.NOT_APPLICABLE;
        // Claim-derived centers are checked too. A faction whose center fields are cleared but
        // whose claim still yields a center counts as holding land.
        if (!com.example.villagerecruits.claim.VillageClaimIntegration
                .getCentersForFaction(level, defeated.id).isEmpty()) return Outcome.NOT_APPLICABLE;

        final String id = defeated.id;
        // With no Recruits manager, rf is null. The display name then falls back to the raw id and
        // keepItFor is false, so the faction is dissolved.
        final com.talhanation.recruits.world.RecruitsFaction rf = com.talhanation.recruits.FactionEvents.recruitsFactionManager != null
                ? com.talhanation.recruits.FactionEvents.recruitsFactionManager.getFactionByStringID(id) : null;
        final String display = rf != null ? rf.getTeamDisplayName() : id;
        // All three conditions must hold. If the Recruits faction cannot be found, the faction is
        // always dissolved, whatever the config says.
        final boolean keepItFor = com.example.villagerecruits.config.VRConfig.COMMON.PLAYER_FACTION_SURVIVES_LAST_VILLAGE.get()
                && rf != null && hasSomeoneToKeepItFor(rf);

        // Only this branch keeps the village-faction record. It loses its land fields and keeps
        // everything else.
        if (keepItFor) {
            // ── EXILED ────────────────────────────────────────────────────────────
            // The faction outlives its land: clear its territory but keep the
            // Recruits faction, its banner, its soldiers and its members.
            clearTerritory(level, defeated);
            final Component msg = Component.m_237113_("[" + display + "] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("Your last village has fallen to " + prettyName(level, winnerId)
                            + ". The faction is not disbanded: you keep your name, your banner, your soldiers and every"
                            + " member. You hold no land until you take a village back or found a new one.")
                            .m_130940_(ChatFormatting.YELLOW));
            tellMembers(level, id, msg);
            System.out.println("[VillageRecruits] Player faction " + id + " lost its last village to " + winnerId + " -> EXILED (kept, landless).");
            return Outcome.EXILED;
        }

        // ── GENUINELY ABANDONED ───────────────────────────────────────────────────
        // No one left to keep it for: announce, remove the Recruits faction, drop
        // the village-faction record, and report REMOVED only when both the
        // scoreboard team and the Recruits faction are gone.
        //
        // Step 1 — tell the people watching.
        final Component farewell = Component.m_237113_("[" + display + "] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("The last village has fallen and no one is left to lead. The faction is dissolved.")
                        .m_130940_(ChatFormatting.RED));
        // The farewell goes out before removeTeam, while the team's players can still be looked up
        // by id.
        tellMembers(level, id, farewell);
        // Step 2 — remove the Recruits faction and its scoreboard team.
        boolean removed = false;
        // Throwable is caught, so even an Error from removeTeam only leaves removed false and the
        // flow continues to dropRecord.
        try {
            com.talhanation.recruits.FactionEvents.removeTeam(level, id);
            // Success is judged by looking the team and the faction up again, not by trusting
            // removeTeam. A null manager counts as "faction gone".
            removed = level.m_6188_().m_83489_(id) == null
                    && (com.talhanation.recruits.FactionEvents.recruitsFactionManager == null
                        || com.talhanation.recruits.FactionEvents.recruitsFactionManager.getFactionByStringID(id) == null);
        } catch (Throwable t) {
            // removeTeam throwing is survivable: step 3 below wipes the village
            // record regardless, and the freeEveryone fallback frees the men.
            System.out.println("[VillageRecruits] removeTeam(" + id + ") failed while dissolving a landless player faction: " + t);
        }
        // Step 3 — drop the village-faction record so the extinct faction never
        // lingers as a ghost owner.
        dropRecord(level, id);
        // By this point dropRecord has run on every dissolving path. REMOVED and FREED_MEMBERS
        // differ only in what survived on the Recruits and scoreboard side.
        if (removed) {
            System.out.println("[VillageRecruits] Player faction " + id + " lost its last village to " + winnerId + " -> REMOVED (no one left to keep it for).");
            return Outcome.REMOVED;
        }
        // The Recruits faction or the scoreboard team survived removeTeam. We still
        // must not leave people loyal to a faction that is no longer a faction:
        // detach every member and report partial.
        final int freed = freeEveryone(level, id);
        System.out.println("[VillageRecruits] Player faction " + id + " lost its last village to " + winnerId + " -> could not be removed; freed " + freed + " member(s) to factionless.");
        return Outcome.FREED_MEMBERS;
    }

    /** True when the faction has a real leader or at least one real member. */
    private static boolean hasSomeoneToKeepItFor(com.talhanation.recruits.world.RecruitsFaction rf) {
        UUID leader = rf.getTeamLeaderUUID();
        // The placeholder owner FAKE_OWNER does not count as a real leader.
        if (leader != null && !VillageFactionManager.FAKE_OWNER.equals(leader)) return true;
        List<com.talhanation.recruits.world.RecruitsPlayerInfo> members = rf.getMembers();
        // A null member list means no one is left. Null entries and FAKE_OWNER entries are skipped
        // below.
        if (members == null) return false;
        for (com.talhanation.recruits.world.RecruitsPlayerInfo m : members) {
            if (m != null && m.getUUID() != null && !VillageFactionManager.FAKE_OWNER.equals(m.getUUID())) return true;
        }
        return false;
    }

    /**
     * Clears only land-related fields. The id, recruits, points, tech and army fields stay, so the
     * record is still usable if the faction gains a village again.
     */
    private static void clearTerritory(ServerLevel level, VillageFaction f) {
        f.center = null;
        f.rootBed = null;
        if (f.additionalCenters != null) f.additionalCenters.clear();
        f.centerLocked = false;
        f.roadsGenerated = false;
        VillageFactionSaveData.get(level).m_77762_();
    }

    /**
     * Remove the village-faction record keyed by id; idempotent. Only ever called
     * by {@link #onVillageLost} in the no-one-left branch, so it cannot orphan a
     * surviving player faction.
     */
    private static void dropRecord(ServerLevel level, String id) {
        // The faction map is changed under FACTION_LOCK, the same lock other users of
        // VillageFactionManager's map are expected to hold. The save data is touched outside the
        // lock.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            VillageFactionManager.getFactions().remove(id);
        }
        VillageFactionSaveData.get(level).m_77762_();
    }

    /**
     * Last-resort fallback: the Recruits faction could not be deleted, so at least
     * detach every member from the scoreboard team and remove the team. Returns how
     * many entries were freed.
     */
    private static int freeEveryone(ServerLevel level, String id) {
        net.minecraft.world.scores.Scoreboard scoreboard = level.m_6188_();
        net.minecraft.world.scores.PlayerTeam team = scoreboard.m_83489_(id);
        if (team == null) return 0;
        // The roster is copied first. Removing entries from the team while iterating its live
        // member collection would change it mid-loop. The copy is also needed for the messages
        // sent after the team is gone.
        List<String> roster = new java.util.ArrayList<>(team.m_6809_());
        int freed = 0;
        for (String name : roster) {
            // A failed removal is skipped and not counted, so the returned number can be smaller
            // than the roster.
            try { scoreboard.m_6519_(name, team); freed++; } catch (Throwable ignored) {}
        }
        try { scoreboard.m_83475_(team); } catch (Throwable ignored) {}
        Component msg = Component.m_237113_("Your faction no longer exists. You are now unaligned — villages will hire you through their contract boards.")
                .m_130940_(ChatFormatting.YELLOW);
        // Roster entries with no online player of that name get no message.
        for (String name : roster) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11255_(name);
            if (p != null) p.m_213846_(msg);
        }
        return freed;
    }

    private static void tellMembers(ServerLevel level, String id, Component msg) {
        // No manager means no one is told. Messaging failures are swallowed, so the caller's
        // outcome never depends on them.
        if (com.talhanation.recruits.FactionEvents.recruitsFactionManager == null) return;
        try {
            for (ServerPlayer p : com.talhanation.recruits.FactionEvents.recruitsFactionManager.getPlayersInTeam(id, level)) {
                if (p != null) p.m_213846_(msg);
            }
        } catch (Throwable ignored) {
            // Tell-only; never let a messaging hiccup wedge the lifecycle.
        }
    }

    private static String prettyName(ServerLevel level, String factionId) {
        // A null winner id is shown as "an enemy". An unknown id or a missing display name falls
        // back to the raw id.
        if (factionId == null) return "an enemy";
        if (com.talhanation.recruits.FactionEvents.recruitsFactionManager != null) {
            com.talhanation.recruits.world.RecruitsFaction rf =
                    com.talhanation.recruits.FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
            if (rf != null && rf.getTeamDisplayName() != null) return rf.getTeamDisplayName();
        }
        return factionId;
    }
}
