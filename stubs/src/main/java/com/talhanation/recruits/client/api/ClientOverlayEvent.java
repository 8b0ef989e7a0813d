// Stand-in for the Recruits mod's ClientOverlayEvent: posted before Recruits draws a claim tile on the HUD.
package com.talhanation.recruits.client.api;

import com.talhanation.recruits.client.gui.overlay.ClaimOverlayManager;
import com.talhanation.recruits.world.RecruitsClaim;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Claim overlay events. */
public class ClientOverlayEvent extends Event {
    /** Before a claim tile is drawn; cancelling keeps it from being drawn. */
    @Cancelable
    public static class RenderPre extends ClientOverlayEvent {
        private final GuiGraphics graphics;
        private final RecruitsClaim claim;
        private final ClaimOverlayManager.OverlayState state;
        private final float alpha;

        public RenderPre(GuiGraphics graphics, RecruitsClaim claim, ClaimOverlayManager.OverlayState state, float alpha) {
            this.graphics = graphics; this.claim = claim; this.state = state; this.alpha = alpha;
        }

        public GuiGraphics getGuiGraphics() { return graphics; }
        public RecruitsClaim getClaim() { return claim; }
        public ClaimOverlayManager.OverlayState getState() { return state; }
        public float getAlpha() { return alpha; }
    }
}
