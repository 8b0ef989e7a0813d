// Stand-in for the Recruits mod's RecruitsFactionManager: the factions by string id.
package com.talhanation.recruits.world;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The server's Recruits factions. */
public class RecruitsFactionManager {
    private final Map<String, RecruitsFaction> factions = new LinkedHashMap<>();

    /** The faction with this id, or null. */
    public RecruitsFaction getFactionByStringID(String stringID) { return factions.get(stringID); }

    public Collection<RecruitsFaction> getFactions() { return factions.values(); }

    /** Reads the saved factions and puts each one's members in the scoreboard team of its id. */
    void load(ListTag list, Scoreboard scoreboard) {
        factions.clear();
        for (int i = 0; i < list.size(); i++) {
            RecruitsFaction f = RecruitsFaction.load(list.m_128728_(i));
            factions.put(f.getStringID(), f);
            PlayerTeam team = scoreboard.m_83492_(f.getStringID());
            for (String member : f.memberNames()) scoreboard.m_6546_(member, team);
        }
    }

    ListTag save() {
        ListTag list = new ListTag();
        for (RecruitsFaction f : factions.values()) list.add(f.save());
        return list;
    }
}
