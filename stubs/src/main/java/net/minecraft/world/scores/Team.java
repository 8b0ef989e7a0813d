// Stand-in for Minecraft 1.20.1's Team.
package net.minecraft.world.scores;

/** A scoreboard team. */
public abstract class Team {
    /** getName */
    public abstract String m_5758_();
}
