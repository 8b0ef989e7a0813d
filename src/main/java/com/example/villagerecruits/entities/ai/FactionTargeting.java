package com.example.villagerecruits.entities.ai;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;

/**
 * Who stands with whom, from the Recruits diplomacy table, and which faction an entity belongs to.
 */
public final class FactionTargeting {
    private FactionTargeting() {}

    // ---------------------------------------------------------------- membership

    /** The entity's faction: its persistent {@code VillageFactionID}, else its team's name; null for neither. */
    public static String factionOf(Entity e) {
        if (e == null) return null;
        String id = e.getPersistentData().m_128461_("VillageFactionID");
        if (!id.isEmpty()) return id;
        Team team = e.m_5647_();
        return team == null ? null : team.m_5758_();
    }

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

    /** True when {@code a} and {@code b} are different factions and either side holds the other as an ENEMY. */
    public static boolean atWar(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty() || a.equals(b)) return false;
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (diplo == null) return false;
        return diplo.getRelation(a, b) == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY
                || diplo.getRelation(b, a) == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY;
    }

    /**
     * True when {@code a} and {@code b} stand on hostile sides: their factions are at war, or one is
     * a player the other's faction holds hostile.
     */
    public static boolean isEnemy(LivingEntity a, LivingEntity b) {
        if (a == null || b == null) return false;
        String fa = factionOf(a);
        String fb = factionOf(b);
        if (atWar(fa, fb)) return true;
        long now = a.m_9236_().m_46467_();
        return b instanceof Player && PlayerHostilityTracker.isHostile(fa, b.m_20148_(), now)
                || a instanceof Player && PlayerHostilityTracker.isHostile(fb, a.m_20148_(), now);
    }

    /** The player who owns a recruit; null for none or the AI factions' fake owner. */
    public static UUID realOwnerOf(LivingEntity e) {
        if (!(e instanceof AbstractRecruitEntity r)) return null;
        UUID owner = r.getOwnerUUID();
        return owner == null || owner.equals(VillageFactionManager.FAKE_OWNER) ? null : owner;
    }
}
