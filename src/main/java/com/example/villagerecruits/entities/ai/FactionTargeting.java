package com.example.villagerecruits.entities.ai;

import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

/**
 * Who stands with whom, from the Recruits diplomacy table.
 */
public final class FactionTargeting {
    private FactionTargeting() {}

    // ---------------------------------------------------------------- relations

    /**
     * True when {@code a} and {@code b} are the same faction, or either side holds the other as
     * an ALLY.
     */
    public static boolean allied(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) return false;
        if (a.equals(b)) return true;
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (diplo == null) return false;
        return diplo.getRelation(a, b) == RecruitsDiplomacyManager.DiplomacyStatus.ALLY
                || diplo.getRelation(b, a) == RecruitsDiplomacyManager.DiplomacyStatus.ALLY;
    }
}
