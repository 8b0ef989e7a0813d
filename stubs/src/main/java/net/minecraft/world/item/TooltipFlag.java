// Stand-in for Minecraft 1.20.1's TooltipFlag: whether advanced tooltips are on.
package net.minecraft.world.item;

/** Tooltip detail. */
public interface TooltipFlag {
    /** isAdvanced */
    boolean m_7050_();
}
