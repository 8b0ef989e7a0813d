/*
 * Gives a recruit a short, hidden Dolphin's Grace effect while it is in water and its village
 * faction has the Navy Seals technology at an effective level above zero.
 */
package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Navy Seals: a faction with the tech swims faster (Dolphin's Grace while in water).
 */
public final class RecruitWaterSpeed {

    private RecruitWaterSpeed() {}

    /**
     * Two seconds at 20 ticks per second, so the effect runs out soon after the recruit leaves the
     * water.
     */
    private static final int GRACE_TICKS = 40;

    public static void tick(ServerLevel level, AbstractRecruitEntity recruit) {
        if (!recruit.m_20069_()) return;
        VillageFaction f = VillageFactionManager.getFaction(recruit.getPersistentData().m_128461_("VillageFactionID"));
        if (f == null || TechAccess.effectiveLevel(f, Technology.NAVY_SEALS) <= 0) return;
        // Returning while the effect is active means it is reapplied only after it lapses, not on
        // every tick.
        if (recruit.m_21124_(MobEffects.f_19593_) != null) return;
        // Amplifier 0; the three false flags make it not ambient, with no particles and no icon.
        recruit.m_7292_(new MobEffectInstance(MobEffects.f_19593_, GRACE_TICKS, 0, false, false, false));
    }
}
