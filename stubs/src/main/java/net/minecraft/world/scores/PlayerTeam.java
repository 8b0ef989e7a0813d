// Stand-in for Minecraft 1.20.1's PlayerTeam: a named team.
package net.minecraft.world.scores;

/** A team made with /team add. */
public class PlayerTeam extends Team {
    private final String name;
    private net.minecraft.ChatFormatting color = net.minecraft.ChatFormatting.RESET;

    public PlayerTeam(String name) { this.name = name; }

    /** getColor / setColor */
    public net.minecraft.ChatFormatting m_7414_() { return color; }
    public void m_83351_(net.minecraft.ChatFormatting c) { color = c; }

    @Override public String m_5758_() { return name; }
}
