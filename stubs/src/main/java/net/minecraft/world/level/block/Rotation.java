// Stand-in for Minecraft 1.20.1's Rotation: a quarter-turn count about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** None, a quarter, a half or three quarters clockwise. */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** rotate(Direction): a horizontal direction turned by this rotation. */
    public Direction m_55954_(Direction d) {
        for (int i = 0; i < ordinal(); i++) d = d.m_122427_();
        return d;
    }
}
