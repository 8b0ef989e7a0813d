/*
 * Every 20 game ticks, walks the level's loaded entities and puts each fighting recruit that
 * carries a VillageFactionID tag on the scoreboard team named by that id. The team is created when
 * it is missing.
 */
package com.example.villagerecruits.npcgroups;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Keeps village soldiers on the scoreboard team named by their {@code VillageFactionID}.
 */
public final class VillageRecruitGroupSanity {

    private VillageRecruitGroupSanity() {}

    private static final int INTERVAL_TICKS = 20;

    public static void processSanityTick(ServerLevel level) {
        if (level.m_46467_() % INTERVAL_TICKS != 0) return;
        Scoreboard board = level.m_7654_().m_129896_();
        for (Entity e : level.m_142646_().m_142273_()) {
            // Workers are left out, so they keep whatever team they already have.
            if (!(e instanceof AbstractRecruitEntity r) || VillageNPCGroupManager.isNonSoldierRecruit(r)) continue;
            String id = r.getPersistentData().m_128461_("VillageFactionID");
            // An untagged recruit reads as an empty id and is skipped, and so is a recruit already
            // on the matching team, which avoids rejoining it each pass.
            if (id.isEmpty() || (r.m_5647_() != null && id.equals(r.m_5647_().m_5758_()))) continue;
            PlayerTeam team = board.m_83489_(id);
            // On first use for a faction the team does not exist yet, so it is created under the
            // faction id.
            if (team == null) team = board.m_83492_(id);
            board.m_6546_(r.m_6302_(), team);
        }
    }
}
