// Stand-in for the Recruits mod's RecruitsFactionManager: the factions by string id.
package com.talhanation.recruits.world;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/** The server's Recruits factions. */
public class RecruitsFactionManager {
    private final Map<String, RecruitsFaction> factions = new LinkedHashMap<>();

    /** The faction with this id, or null. */
    public RecruitsFaction getFactionByStringID(String stringID) { return factions.get(stringID); }

    public Collection<RecruitsFaction> getFactions() { return factions.values(); }

    /** The online players who are members of the faction {@code stringID}. */
    public List<ServerPlayer> getPlayersInTeam(String stringID, ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        RecruitsFaction f = factions.get(stringID);
        if (f == null) return out;
        for (String name : f.memberNames()) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11255_(name);
            if (p != null) out.add(p);
        }
        return out;
    }

    /** Adds a faction and puts its members in the scoreboard team of its id. */
    public void addFaction(RecruitsFaction f, Scoreboard scoreboard) {
        factions.put(f.getStringID(), f);
        PlayerTeam team = scoreboard.m_83492_(f.getStringID());
        for (String member : f.memberNames()) scoreboard.m_6546_(member, team);
    }

    /** Removes the faction with this id. */
    public void removeFaction(String stringID) { factions.remove(stringID); }

    /** Reads the saved factions and puts each one's members in the scoreboard team of its id. */
    void load(ListTag list, Scoreboard scoreboard) {
        factions.clear();
        for (int i = 0; i < list.size(); i++) {
            addFaction(RecruitsFaction.load(list.m_128728_(i)), scoreboard);
        }
    }

    ListTag save() {
        ListTag list = new ListTag();
        for (RecruitsFaction f : factions.values()) list.add(f.save());
        return list;
    }
}
