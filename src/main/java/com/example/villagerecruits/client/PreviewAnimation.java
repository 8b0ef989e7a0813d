package com.example.villagerecruits.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Keeps the Armory's GUI preview doll animating when mobplayeranimator is
 * installed: ticks the doll's own AnimationStack by reflection, and freezes
 * its pose by re-seating the current animations of its modifier layers in
 * fresh ModifierLayers that nothing else writes to.
 *
 * Every reflective piece fails SOFT: if mobplayeranimator isn't present or its
 * API shifted, this logs a warning and the doll is simply not ticked.
 */
@OnlyIn(Dist.CLIENT)
public final class PreviewAnimation {
    private PreviewAnimation() {}

    private static final Logger LOG = LogUtils.getLogger();
    private static final String MOD_ID = "mobplayeranimator";

    /**
     * resolved is set before the lookups, so they run at most once per session and a failure is
     * never retried.
     */
    private static boolean resolved;
    private static Method mGetLayer; // MobAnimationAccess.getMobAnimLayer(Mob): AnimationStack
    private static Method mTick;     // dev.kosmx AnimationStack.tick()
    // Logged once, on the first successful tick.
    private static boolean loggedFirstTick;
    private static boolean loggedFirstFailure;

    // Whether the current doll's pose layers have been replaced (or given up on).
    private static boolean frozen;
    // The doll the freeze belongs to; a different doll starts over.
    private static UUID frozenFor;
    private static boolean loggedFreeze;

    private static Field fLayers;
    private static Method mGetAnimation, mSetAnimation, mAddLayer;
    private static Method mPairLeft, mPairRight;
    private static Class<?> cModifierLayer;
    private static boolean freezeResolved;

    /**
     * synchronized so that concurrent first calls do not both resolve.
     */
    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        if (!ModList.get().isLoaded(MOD_ID)) {
            LOG.info("[VR][preview] {} not installed - GUI preview animation tick not needed", MOD_ID);
            return;
        }
        try {
            Class<?> access = Class.forName("me.Thelnfamous1.mobplayeranimator.api.MobAnimationAccess");
            mGetLayer = access.getMethod("getMobAnimLayer", Mob.class);
            Class<?> stack = Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack");
            mTick = stack.getMethod("tick");
            LOG.info("[VR][preview] {} animation tick RESOLVED", MOD_ID);
        } catch (Throwable t) {
            mGetLayer = null;
            mTick = null;
            LOG.warn("[VR][preview] {} is installed but its animation API did NOT resolve - "
                    + "the Armory doll will jitter with TACZ guns. Cause: {}", MOD_ID, t.toString());
        }
    }

    /** Freeze the doll's pose, once per doll: every ModifierLayer on the stack
     *  that holds an animation is replaced by a fresh ModifierLayer with the same
     *  animation at the same priority. Waits while the stack has no layers yet.
     *  On failure the doll's layers are cleared and the freeze is given up on. */
    private static void freeze(Object stack) {
        if (frozen) return;
        try {
            if (!freezeResolved) {
                // This is set before the lookups, so they are attempted once for the whole
                // session. Fields found before a failure stay set.
                freezeResolved = true;
                // getDeclaredField searches only the runtime class of this first stack, not its
                // superclasses.
                fLayers = stack.getClass().getDeclaredField("layers");
                fLayers.setAccessible(true);
                cModifierLayer = Class.forName("dev.kosmx.playerAnim.api.layered.ModifierLayer");
                Class<?> iAnim = Class.forName("dev.kosmx.playerAnim.api.layered.IAnimation");
                mGetAnimation = cModifierLayer.getMethod("getAnimation");
                mSetAnimation = cModifierLayer.getMethod("setAnimation", iAnim);
                mAddLayer = stack.getClass().getMethod("addAnimLayer", int.class, iAnim);
                Class<?> pair = Class.forName("dev.kosmx.playerAnim.core.util.Pair");
                mPairLeft = pair.getMethod("getLeft");
                mPairRight = pair.getMethod("getRight");
            }
            // This happens when the lookup above failed before reaching the field. The doll is
            // then never frozen and keeps ticking.
            if (fLayers == null) return;
            Object raw = fLayers.get(stack);
            if (!(raw instanceof List<?> layers)) return;
            if (layers.isEmpty()) return; // nothing seated yet - retry next frame
            // Collect each modifier layer's current pose and its priority.
            List<int[]> modifierKeys = new ArrayList<>();
            List<Object> modifierPoses = new ArrayList<>();
            for (Object pair : layers) {
                Object anim = mPairRight.invoke(pair);
                // Only ModifierLayer entries that hold an animation are carried over. Every other
                // entry is dropped by the clear below.
                if (anim == null || !cModifierLayer.isInstance(anim)) continue;
                Object pose = mGetAnimation.invoke(anim);
                if (pose == null) continue;
                // getLeft returns the layer priority boxed. It is unboxed here and kept in a
                // one-element array alongside its pose.
                modifierKeys.add(new int[]{ (int) mPairLeft.invoke(pair) });
                modifierPoses.add(pose);
            }
            if (modifierPoses.isEmpty()) return;
            // Detach the originals and re-seat the poses in layers of our own.
            layers.clear();
            for (int i = 0; i < modifierPoses.size(); i++) {
                Object mine = cModifierLayer.getConstructor().newInstance();
                mSetAnimation.invoke(mine, modifierPoses.get(i));
                mAddLayer.invoke(stack, modifierKeys.get(i)[0], mine);
            }
            // Once frozen, the stack is no longer ticked in tick(), so the re-seated poses hold
            // still.
            frozen = true;
            if (!loggedFreeze) { loggedFreeze = true;
                LOG.info("[VR][preview] froze {} pose layer(s) on the doll - recruitstacz keeps "
                        + "writing to the originals, which nothing reads any more", modifierPoses.size());
            }
        } catch (Throwable t) {
            // Give up on this doll and detach its pose layers.
            frozen = true;
            try {
                if (fLayers != null && fLayers.get(stack) instanceof Collection<?> c) c.clear();
            } catch (Throwable ignored) {}
            LOG.warn("[VR][preview] could not freeze the pose, fell back to detaching it: {}", t.toString());
        }
    }

    /**
     * Advance the given preview doll's animation one tick. No-op when
     * mobplayeranimator isn't installed, its API did not resolve, or the doll is
     * not a Mob.
     */
    public static void tick(LivingEntity preview) {
        resolve();
        // If mobplayeranimator is absent or its API did not resolve, both methods are null and
        // every call is a no-op.
        if (mGetLayer == null || mTick == null) return;
        if (!(preview instanceof Mob mob)) return;
        try {
            Object stack = mGetLayer.invoke(null, mob);
            if (stack == null) {
                if (!loggedFirstFailure) { loggedFirstFailure = true;
                    LOG.warn("[VR][preview] no animation stack for {} - doll will not animate", mob.m_6095_()); }
                return;
            }
            // A doll not seen before starts unfrozen.
            if (!mob.m_20148_().equals(frozenFor)) {
                frozenFor = mob.m_20148_();
                frozen = false;
            }
            // Freeze runs before tick. A doll frozen in this call is not ticked at all, while a
            // doll still waiting for layers keeps ticking.
            freeze(stack);
            // A frozen doll is not ticked, so its pose stays.
            if (!frozen) mTick.invoke(stack);
            if (!loggedFirstTick) { loggedFirstTick = true;
                LOG.info("[VR][preview] ticking animation stack for {}", mob.m_6095_()); }
        } catch (Throwable t) {
            if (!loggedFirstFailure) { loggedFirstFailure = true;
                LOG.warn("[VR][preview] animation tick failed for {} - doll will not animate: {}",
                        mob.m_6095_(), t.toString()); }
        }
    }
}
