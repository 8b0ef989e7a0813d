package com.example.villagerecruits.battles;

import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Gives recruits near players the vanilla Glowing effect for a few seconds, so they can be found
 * in the middle of a fight.
 *
 * <p>Works purely through vanilla Glowing (a server-set status effect the client renders as an
 * outline) - no custom render pass, no client code. The effect is short and only re-applied while
 * a fight is going on, so it wears off by itself once the fighting stops.</p>
 */
public final class CombatHighlight {

    /** Duration of the Glowing effect, in ticks. */
    private static final int GLOW_TICKS = 140;

    private CombatHighlight() {}

    /**
     * Immediately highlights the recruits around every non-spectator player within 160 blocks of
     * {@code center}. Skipped if the feature is off or the radius is not positive.
     */
    public static void around(ServerLevel sv, BlockPos center) {
        if (sv == null || center == null) return;
        if (!VRConfig.COMMON.COMBAT_HIGHLIGHT.get()) return;
        double r = VRConfig.COMMON.COMBAT_HIGHLIGHT_RADIUS.get();
        if (r <= 0) return;
        for (ServerPlayer p : sv.m_6907_()) {
            if (p.m_5833_()) continue;
            // Players farther than 160 blocks from the fight are skipped. The bound is squared
            // (160 * 160 = 25600) to match the squared distance it is compared with.
            if (p.m_20275_(center.m_123341_() + 0.5, p.m_20186_(), center.m_123343_() + 0.5) > 160.0 * 160.0) continue;
            lightAround(sv, p, r, false);
        }
    }

    /**
     * Keeps Glowing topped up on the recruits around each non-spectator player, but only where at
     * least one of them is actually fighting.
     */
    public static void tickPlayers(ServerLevel sv) {
        if (sv == null) return;
        if (!VRConfig.COMMON.COMBAT_HIGHLIGHT.get()) return;
        double r = VRConfig.COMMON.COMBAT_HIGHLIGHT_RADIUS.get();
        if (r <= 0) return;
        for (ServerPlayer p : sv.m_6907_()) {
            if (p.m_5833_()) continue;
            lightAround(sv, p, r, true);
        }
    }

    /**
     * Gives Glowing to the living recruits within {@code radius} of {@code player}.
     *
     * <p>With {@code requireEngagement} set (the tick pass), nothing is lit unless at least one of
     * those recruits currently has a living target; the burst from {@link #around} lights them
     * unconditionally.</p>
     */
    private static void lightAround(ServerLevel sv, ServerPlayer player, double radius, boolean requireEngagement) {
        AABB box = player.m_20191_().m_82400_(radius);
        List<AbstractRecruitEntity> nearby = sv.m_45976_(AbstractRecruitEntity.class, box);
        if (nearby.isEmpty()) return;
        // The tick pass lights nothing while nobody nearby has a target, which lets the glow lapse
        // once the fight ends.
        if (requireEngagement && !anyEngaged(nearby)) return;
        for (AbstractRecruitEntity r : nearby) {
            // Dead or removed recruits are skipped, so they never take a fresh effect.
            if (r.m_21224_() || r.m_213877_()) continue;
            // Amplifier 0 is level I. The three false flags make it non-ambient, with no particles
            // and no icon, so only the outline shows.
            r.m_7292_(new MobEffectInstance(MobEffects.f_19619_, GLOW_TICKS, 0, false, false, false));
        }
    }

    /** True if any living recruit in {@code bucket} has a living, present target. */
    private static boolean anyEngaged(List<AbstractRecruitEntity> bucket) {
        for (AbstractRecruitEntity r : bucket) {
            if (r.m_21224_() || r.m_213877_()) continue;
            LivingEntity t = r.m_5448_();
            if (t != null && t.m_6084_() && !t.m_213877_()) return true;
        }
        return false;
    }
}
