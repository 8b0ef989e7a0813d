// Stand-in for Minecraft 1.20.1's Scoreboard: the teams and who is in them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/** Teams by name, and each member's team by scoreboard name. */
public class Scoreboard {
    /**
     * Vanilla throws on a duplicate team name or a wrong-team removal; this stub does neither.
     */
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> members = new HashMap<>();

    /** getPlayerTeam(name) */
    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /** addPlayerTeam(name): a new team; the existing one when the name is taken. */
    public PlayerTeam m_83492_(String name) { return teams.computeIfAbsent(name, PlayerTeam::new); }

    /** addPlayerToTeam(member, team) */
    public boolean m_6546_(String member, PlayerTeam team) {
        PlayerTeam old = members.put(member, team);
        if (old != null) old.players.remove(member);
        team.players.add(member);
        return true;
    }

    /** getPlayersTeam(member) */
    public PlayerTeam m_83500_(String member) { return members.get(member); }

    /** removePlayerFromTeam(member, team) */
    public void m_6519_(String member, PlayerTeam team) { if (members.remove(member, team)) team.players.remove(member); }

    /** removePlayerTeam: the team and its memberships. */
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        members.values().removeIf(t -> t == team);
    }

    /** removePlayerFromTeam(member): false when it was in none. */
    public boolean m_83495_(String member) {
        PlayerTeam team = members.get(member);
        if (team == null) return false;
        m_6519_(member, team);
        return true;
    }
}
