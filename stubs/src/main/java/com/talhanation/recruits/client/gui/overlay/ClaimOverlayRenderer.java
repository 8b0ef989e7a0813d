// Stand-in for the Recruits mod's ClaimOverlayRenderer: draws a claim's HUD tile.
package com.talhanation.recruits.client.gui.overlay;

import com.talhanation.recruits.world.RecruitsClaim;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Draws the name of the claim's owner in a panel at the top of the screen. */
public class ClaimOverlayRenderer {
    public void render(GuiGraphics g, Minecraft mc, RecruitsClaim claim, ClaimOverlayManager.OverlayState state, float alpha, int width) {
        g.m_280509_(4, 4, 4 + width, 18, ((int) (alpha * 0x80) << 24) | 0x101010);
        g.m_280056_(mc.f_91062_, claim.getOwnerFaction().getTeamDisplayName(), 8, 7, 0xFFFFFFFF, false);
    }
}
