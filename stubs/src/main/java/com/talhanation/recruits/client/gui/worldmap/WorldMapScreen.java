// Stand-in for the Recruits mod's WorldMapScreen: the claims on a map; a click on a claim opens its context menu.
package com.talhanation.recruits.client.gui.worldmap;

import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.client.gui.worldmap.ui.WorldMapContextMenu;
import com.talhanation.recruits.world.RecruitsClaim;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The world map: each claim a tile of 4 pixels a chunk, centred on the player. */
public class WorldMapScreen extends Screen {
    private static final int TILE = 4;
    private final WorldMapContextMenu contextMenu = new WorldMapContextMenu(this);
    private RecruitsClaim selected;

    public WorldMapScreen() { super(Component.m_237113_("World Map")); }

    /** The claim last clicked, or null. */
    public RecruitsClaim selectedClaim() { return selected; }

    /** The menu a click on a claim opens. */
    public WorldMapContextMenu getContextMenu() { return contextMenu; }

    private int[] tileOf(RecruitsClaim c) {
        int px = f_96541_.f_91074_.m_20183_().m_123341_() >> 4, pz = f_96541_.f_91074_.m_20183_().m_123343_() >> 4;
        return new int[]{f_96543_ / 2 + (c.getCenter().f_45578_ - px) * TILE, f_96544_ / 2 + (c.getCenter().f_45579_ - pz) * TILE};
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        for (RecruitsClaim c : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            int[] t = tileOf(c);
            g.m_280509_(t[0] - 2 * TILE, t[1] - 2 * TILE, t[0] + 3 * TILE, t[1] + 3 * TILE, 0x804060C0);
            g.m_280056_(f_96547_, c.getOwnerFaction().getTeamDisplayName(), t[0], t[1], 0xFFFFFFFF, false);
        }
        contextMenu.render(g, f_96547_);
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (contextMenu.click(mouseX, mouseY)) return true;
        for (RecruitsClaim c : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            int[] t = tileOf(c);
            if (Math.abs(mouseX - t[0]) <= 2.5 * TILE && Math.abs(mouseY - t[1]) <= 2.5 * TILE) {
                selected = c;
                contextMenu.open((int) mouseX, (int) mouseY);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
