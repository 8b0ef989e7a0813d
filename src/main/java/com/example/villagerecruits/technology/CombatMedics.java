package com.example.villagerecruits.technology;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.EliteRecruitManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.Potions;

/**
 * Combat Medics: once a faction has the tech, ordinary soldiers roll once for
 * the medic role and, if they win, throw potions at wounded friendlies.
 *
 * Shares the throw mechanic with {@link BattleMedics} (both call
 * {@link MedicCore}). Rules:
 *   - elite recruits, commanders and village leaders never take the role,
 *   - a group gets at most one medic per configured number of members,
 *   - each medic has its own cooldown between throws.
 */
public final class CombatMedics {
    private CombatMedics() {}

    /**
     * Both tags persist in the entity's data, so the roll outcome survives reloads.
     */
    public static final String TAG_MEDIC = "VR_CombatMedic";
    public static final String TAG_ROLLED = "VR_CombatMedicRolled";

    private static final Map<UUID, Long> READY_AT = new HashMap<>();
    /** Combat-medic UUID → tick their healing pulse ends. */
    private static final Map<UUID, Long> TREATING = new HashMap<>();
    /** Length of the healing pulse. */
    private static final int TREATING_TICKS = 30;

    /** Group strength cache: groupID → [memberCount, combatMedicCount, tickCounted]. */
    private static final Map<String, long[]> STRENGTH = new HashMap<>();
    private static final int STRENGTH_TTL_TICKS = 100;

    /** True while this medic is mid-treatment (healing pulse). */
    public static boolean isTreating(LivingEntity entity, long now) {
        if (entity == null) return false;
        Long until = TREATING.get(entity.m_20148_());
        return until != null && now < until;
    }

    /**
     * Per-soldier maintenance: rolls the medic role once, and throws when a
     * wounded friendly is found. No-op for elite recruits and for soldiers
     * that already rolled and lost.
     */
    public static void tick(ServerLevel level, AbstractRecruitEntity recruit) {
        if (level == null || recruit == null || recruit.m_21224_()) return;
        if (!VRConfig.COMMON.TECH_COMBAT_MEDIC_ENABLED.get()) return;
        // Elite recruits never take the role.
        if (EliteRecruitManager.isElite(recruit)) return;
        boolean rolled = recruit.getPersistentData().m_128471_(TAG_ROLLED);
        boolean medic = recruit.getPersistentData().m_128471_(TAG_MEDIC);
        // A lost roll is permanent. Such a soldier never rolls or throws again.
        if (rolled && !medic) return; // rolled and lost: stay put
        // Only act once every 20 ticks.
        long now = level.m_46467_();
        // Example: only ticks divisible by 20 act. A cooldown ending at tick 105 is first honoured
        // at tick 120.
        if (now % 20L != 0L) return;

        String factionId = recruit.getPersistentData().m_128461_("VillageFactionID");
        if (factionId == null || factionId.isEmpty()) return;
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        if (faction == null) return;

        if (TechAccess.effectiveLevel(faction, Technology.COMBAT_MEDICS) <= 0) {
            // Only the marking is removed. TAG_MEDIC is kept, so the medic resumes if the tech
            // returns.
            if (medic) markMedic(recruit, false);
            return;
        }
        if (!medic) { // first observed after the tech landed: roll now
            if (rolled) return;
            // rollFor can decline before setting TAG_ROLLED (commander, leader, no group room).
            // Those soldiers try again on a later pass; only an actual lost roll is final.
            if (!rollFor(level, recruit, factionId)) return;
            medic = true;
        }

        markMedic(recruit, true);

        UUID id = recruit.m_20148_();
        Long ready = READY_AT.get(id);
        if (ready != null && now < ready) return;

        LivingEntity patient = MedicCore.findWounded(level, recruit,
                VRConfig.COMMON.TECH_COMBAT_MEDIC_RANGE.get(),
                VRConfig.COMMON.TECH_COMBAT_MEDIC_HEAL_BELOW.get(),
                VRConfig.COMMON.TECH_COMBAT_MEDIC_SAFE_RADIUS.get());
        if (patient == null) return;

        if (VRConfig.COMMON.TECH_COMBAT_MEDIC_HEALING_FIRST.get()) {
            TREATING.put(id, now + TREATING_TICKS);
            LivingEntity current = recruit.m_5448_();
            if (current != null && !MedicCore.isRetaliation(recruit, current)) recruit.m_6710_(null);
        }
        MedicCore.throwHealing(level, recruit, patient, Potions.f_43623_);
        READY_AT.put(id, now + VRConfig.COMMON.TECH_COMBAT_MEDIC_COOLDOWN_TICKS.get());
        // With healing-first off, any leftover pulse is cleared so the medic is not held in place.
        if (!VRConfig.COMMON.TECH_COMBAT_MEDIC_HEALING_FIRST.get()) TREATING.remove(id);
    }

    /**
     * Roll the role for a soldier. Persists the outcome on the entity so
     * reloads keep it.
     */
    private static boolean rollFor(ServerLevel level, AbstractRecruitEntity recruit, String factionId) {
        if (recruit.getPersistentData().m_128471_("VR_Commander")) return false;
        if (recruit.getPersistentData().m_128471_("VR_VillageLeader")) return false;
        if (VillageNPCGroupManager.isVillageLeader(level, recruit.m_20148_())) return false;
        if (!hasRoomForAnotherMedic(level, recruit, factionId)) return false;
        // Example: a chance of 0.25 makes about one soldier in four a medic.
        boolean won = level.m_213780_().m_188500_()
                < VRConfig.COMMON.TECH_COMBAT_MEDIC_CHANCE.get();
        // The roll is recorded whether it is won or lost.
        recruit.getPersistentData().m_128379_(TAG_ROLLED, true);
        if (won) {
            recruit.getPersistentData().m_128379_(TAG_MEDIC, true);
            // New medic in the group: drop the cached count.
            VillageNPCGroupManager.NPCGroup group =
                    VillageNPCGroupManager.findGroupByMemberPublic(level, factionId, recruit.m_20148_());
            // Dropping the cached count lets the next roll see the new medic now, instead of up to
            // 100 ticks later.
            if (group != null && group.groupID != null) STRENGTH.remove(group.groupID);
        }
        return won;
    }

    /**
     * One medic per configured number of group members. A soldier outside any
     * group has no room.
     */
    private static boolean hasRoomForAnotherMedic(ServerLevel level,
                                                  AbstractRecruitEntity recruit,
                                                  String factionId) {
        int per = VRConfig.COMMON.TECH_COMBAT_MEDIC_PER_SOLDIERS.get();
        // A per value of zero or less means no limit on medics per group.
        if (per <= 0) return true;
        VillageNPCGroupManager.NPCGroup group =
                VillageNPCGroupManager.findGroupByMemberPublic(level, factionId, recruit.m_20148_());
        if (group == null || group.groupID == null) return false;
        long now = level.m_46467_();
        long[] cached = STRENGTH.get(group.groupID);
        // Example: counted at tick 1000, the cached count is reused through tick 1100 and
        // recounted at 1101.
        if (cached == null || now - cached[2] > STRENGTH_TTL_TICKS) { // recount only after the cache expires
            cached = countStrength(level, group, now);
            STRENGTH.put(group.groupID, cached);
        }
        // Example: 23 members with per = 10 allow 2 medics. A group of 9 allows none.
        int allowed = (int) (cached[0] / per); // one medic per `per` soldiers
        return cached[1] < allowed;
    }

    /** {@code [memberCount, combatMedicCount, tickCounted]} for a group; only loaded living members count as medics. */
    private static long[] countStrength(ServerLevel level, VillageNPCGroupManager.NPCGroup group, long now) {
        long medics = 0;
        for (UUID member : group.members) {
            // Unloaded members count toward the group size but never as medics.
            Entity entity = level.m_8791_(member);
            if (entity instanceof AbstractRecruitEntity recruit
                    && !recruit.m_21224_()
                    && recruit.getPersistentData().m_128471_(TAG_MEDIC)) {
                medics++;
            }
        }
        return new long[]{group.members.size(), medics, now};
    }

    /** Apply/remove the visual marking via the shared core. */
    private static void markMedic(AbstractRecruitEntity medic, boolean on) {
        // This uses the Battle Medic symbol setting. Only the last two arguments differ from
        // BattleMedics.
        MedicCore.mark(medic, on, VRConfig.COMMON.TECH_BATTLE_MEDIC_SYMBOL.get(), "", false);
    }

    /** Forget all runtime state (cooldowns, treating pulses, group-strength cache). */
    public static void reset() {
        READY_AT.clear();
        TREATING.clear();
        STRENGTH.clear();
    }
}
