// Stand-in for Minecraft 1.20.1's Scoreboard: the teams and who is in them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/** Teams by name, and each member's team by scoreboard name. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> members = new HashMap<>();

    /** getPlayerTeam(name) */
    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /** addPlayerTeam(name): a new team; the existing one when the name is taken. */
    public PlayerTeam m_83492_(String name) { return teams.computeIfAbsent(name, PlayerTeam::new); }

    /** addPlayerToTeam(member, team) */
    public boolean m_6546_(String member, PlayerTeam team) { members.put(member, team); return true; }

    /** getPlayersTeam(member) */
    public PlayerTeam m_83500_(String member) { return members.get(member); }
}
