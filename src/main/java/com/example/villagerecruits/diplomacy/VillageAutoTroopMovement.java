package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Soldiers a faction moves between its own villages. The report lists, per faction, each village
 * with the soldiers standing in it and the movements under way between them.
 */
public final class VillageAutoTroopMovement {

    private VillageAutoTroopMovement() {}

    /** How far from a village centre a soldier still counts as in that village. */
    private static final int VILLAGE_RADIUS = 64;

    /** The report for every faction, or only {@code factionId}; lines end with "\n". */
    public static String report(ServerLevel level, String factionId) {
        List<VillageFaction> factions;
        if (factionId == null) {
            factions = VillageFactionManager.getAllFactions();
        } else {
            VillageFaction f = VillageFactionManager.getFaction(factionId);
            if (f == null) return "§cNo faction '" + factionId + "'.";
            factions = List.of(f);
        }
        if (factions.isEmpty()) return "No factions.";
        StringBuilder out = new StringBuilder();
        for (VillageFaction f : factions) {
            out.append("§6").append(LeaderInteractionManager.nameOf(f.id)).append(" (").append(f.id).append(")\n");
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                out.append("  ").append(c.equals(f.center) ? "Capital " : "Village ").append(c.m_123344_())
                        .append(": ").append(soldiersAt(level, f.id, c)).append(" soldiers\n");
            }
            // Nothing starts a movement yet, so none is ever under way.
            out.append("  No movements under way.\n");
        }
        return out.toString();
    }

    private static int soldiersAt(ServerLevel level, String factionId, BlockPos center) {
        int n = 0;
        for (Entity e : level.entities()) {
            if (!(e instanceof AbstractRecruitEntity r) || e.m_213877_()) continue;
            double dx = e.m_20183_().m_123341_() - center.m_123341_(), dz = e.m_20183_().m_123343_() - center.m_123343_();
            if (dx * dx + dz * dz > (double) VILLAGE_RADIUS * VILLAGE_RADIUS) continue;
            if (factionId.equals(FactionTargeting.factionOf(e)) || ownedByMember(factionId, r)) n++;
        }
        return n;
    }

    /** True when the recruit's owner is a member of the Recruits faction {@code factionId}. */
    private static boolean ownedByMember(String factionId, AbstractRecruitEntity r) {
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
        return rf != null && r.getOwnerUUID() != null
                && rf.getMembers().stream().anyMatch(m -> m.getUUID().equals(r.getOwnerUUID()));
    }
}
