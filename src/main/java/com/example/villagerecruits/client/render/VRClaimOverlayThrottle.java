package com.example.villagerecruits.client.render;

import com.talhanation.recruits.client.api.ClientOverlayEvent;
import com.talhanation.recruits.client.gui.overlay.ClaimOverlayManager;
import com.talhanation.recruits.client.gui.overlay.ClaimOverlayRenderer;
import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Limits the claim HUD overlay to at most one claim tile per frame.
 *
 * <p>Every {@link ClientOverlayEvent.RenderPre} fired by Recruits is cancelled; the first
 * claim seen in a frame is remembered and drawn here once the GUI has finished rendering.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "village_recruits", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class VRClaimOverlayThrottle {

    private VRClaimOverlayThrottle() {}

    /**
     * Width handed to the renderer for every tile drawn here.
     */
    private static final int PANEL_WIDTH = 150;

    private static final ClaimOverlayRenderer RENDERER = new ClaimOverlayRenderer();

    /**
     * Holds the first claim of the current frame. onClaimOverlayPre writes it, and it is wiped at
     * frame start and after drawing.
     */
    private static RecruitsClaim pendingClaim;
    private static ClaimOverlayManager.OverlayState pendingState;
    private static float pendingAlpha;
    private static GuiGraphics pendingGraphics;

    /** Reset each frame so a vanished claim cannot linger. */
    @SubscribeEvent
    public static void onGuiPre(RenderGuiEvent.Pre event) {
        // Clearing at frame start means a claim captured in an earlier frame is never drawn, even
        // if that frame's Post never ran.
        clear();
    }

    /**
     * Keeps the first claim seen and cancels every one, so no claim is drawn by the
     * regular overlay path.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClaimOverlayPre(ClientOverlayEvent.RenderPre event) {
        // Only the first non-null claim per frame is kept. Later claims in the same frame are
        // dropped.
        if (pendingClaim == null && event.getClaim() != null) {
            pendingClaim = event.getClaim();
            pendingState = event.getState();
            pendingAlpha = event.getAlpha();
            pendingGraphics = event.getGuiGraphics();
        }
        // Cancelled unconditionally, including events with no claim, so the regular overlay path
        // never draws anything.
        event.setCanceled(true);
    }

    /** Draw the single chosen claim after the rest of the GUI. */
    @SubscribeEvent
    public static void onGuiPost(RenderGuiEvent.Post event) {
        // The graphics context from the captured event is required, because the tile is drawn on
        // that same GuiGraphics.
        if (pendingClaim == null || pendingGraphics == null) return;
        try {
            RENDERER.render(pendingGraphics, Minecraft.m_91087_(), pendingClaim,
                    pendingState, pendingAlpha, PANEL_WIDTH);
        } catch (Throwable ignored) {
            // The tile is cosmetic. It must never be able to tear down the HUD.
        } finally {
            // Clearing in finally drops the claim and graphics reference even when rendering
            // throws, so a failing tile is not retried from stale state.
            clear();
        }
    }

    private static void clear() {
        pendingClaim = null;
        pendingState = null;
        pendingAlpha = 0f;
        pendingGraphics = null;
    }
}
