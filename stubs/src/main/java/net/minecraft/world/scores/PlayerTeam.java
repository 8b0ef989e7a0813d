// Stand-in for Minecraft 1.20.1's PlayerTeam: a named team.
package net.minecraft.world.scores;

/** A team made with /team add. */
public class PlayerTeam extends Team {
    private final String name;
    /**
     * Always RESET here; that is vanilla's default, but vanilla lets it be set.
     */
    private final net.minecraft.ChatFormatting color = net.minecraft.ChatFormatting.RESET;

    public PlayerTeam(String name) { this.name = name; }

    /** getColor */
    public net.minecraft.ChatFormatting m_7414_() { return color; }

    @Override public String m_5758_() { return name; }

    /** The members' scoreboard names, kept by the Scoreboard. */
    final java.util.Set<String> players = new java.util.LinkedHashSet<>();

    /** getPlayers */
    public java.util.Collection<String> m_6809_() { return players; }
}
