package com.example.villagerecruits.util;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

/**
 * Whether a recruit is in a fight: it hit something, or was hurt by something, lately
 * (vanilla's last-hurt stamps, counted in the recruit's own ticks).
 */
public final class RecruitCombatActivity {

    private RecruitCombatActivity() {}

    /** True when the recruit hit or was hurt by a mob within the last {@code ticks} ticks. */
    public static boolean recentCombat(AbstractRecruitEntity recruit, long now, int ticks) {
        if (recruit == null) return false;
        int age = recruit.f_19797_;
        if (recruit.m_21188_() != null && age - recruit.m_21213_() <= ticks) return true;
        return recruit.m_21214_() != null && age - recruit.m_21215_() <= ticks;
    }
}
