package com.example.villagerecruits.technology;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.Potions;

/**
 * Battle Medics: once a faction has the tech, its medics throw healing potions
 * at wounded friendlies. A medic:
 *   - has a limited pool of charges; once spent it stops throwing until a
 *     cooldown has passed,
 *   - spaces consecutive throws apart,
 *   - optionally puts healing first, dropping its current target unless it is
 *     defending itself,
 *   - is visually marked while the tech is active.
 *
 * The shared medic rules (marking, finding a patient, the throw) live in
 * {@link MedicCore}.
 */
public final class BattleMedics {
    private BattleMedics() {}

    /**
     * This per-medic state lives only in memory and is cleared only by reset().
     */
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();
    private static final Map<UUID, Long> RECOVER_AT = new HashMap<>();
    private static final Map<UUID, Long> NEXT_THROW = new HashMap<>();
    /** Medic UUID -> tick their healing pulse ends. */
    private static final Map<UUID, Long> TREATING = new HashMap<>();

    /** Minimum ticks between two throws. */
    private static final int THROW_SPACING_TICKS = 20;
    /** Length of the healing pulse. */
    private static final int TREATING_TICKS = 30;

    /** True if this medic is mid-treatment, so a caller can make it hold position. */
    public static boolean isTreating(LivingEntity entity, long now) {
        if (entity == null) return false;
        Long until = TREATING.get(entity.m_20148_());
        return until != null && now < until;
    }

    /**
     * Drive a Battle Medic for one tick.
     * Only marks/unmarks when the faction lacks Battle Medics.
     */
    public static void tick(ServerLevel level, AbstractRecruitEntity medic) {
        if (level == null || medic == null || medic.m_21224_()) return;
        String factionId = medic.getPersistentData().m_128461_("VillageFactionID");
        if (factionId == null || factionId.isEmpty()) return;
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        if (faction == null) return;

        // Capability gate: strip the marking if the tech isn't in yet.
        if (TechAccess.effectiveLevel(faction, Technology.BATTLE_MEDICS) <= 0) {
            // The marking is removed on every tick for as long as the faction lacks the tech.
            markMedic(medic, false);
            return;
        }
        markMedic(medic, true);

        long now = level.m_46467_();
        UUID id = medic.m_20148_();

        Long next = NEXT_THROW.get(id);
        // Throw spacing is checked before charges, so a medic that is waiting between throws does
        // not refill.
        if (next != null && now < next) return;

        int max = VRConfig.COMMON.TECH_BATTLE_MEDIC_CHARGES.get();
        // A medic with no entry starts with a full pool.
        int left = CHARGES.getOrDefault(id, max);
        if (left <= 0) {
            Long back = RECOVER_AT.get(id);
            // With charges configured at zero or less, no recovery instant is ever set. Such a
            // medic never throws.
            if (back == null || now < back) return; // recovering
            // The pool refills fully in one step once the cooldown has passed.
            left = max;
            CHARGES.put(id, left);
            RECOVER_AT.remove(id);
        }

        LivingEntity patient = findWounded(level, medic);
        if (patient == null) return;

        // Healing first: start the treating pulse before the throw.
        if (VRConfig.COMMON.TECH_BATTLE_MEDIC_HEALING_FIRST.get()) {
            // Example: the 30-tick pulse outlasts the 20-tick spacing, so a medic throwing every
            // 20 ticks stays treating throughout.
            TREATING.put(id, now + TREATING_TICKS);
            // Drop the current target to tend the wounded, but never abandon a
            // fight the medic is defending itself in.
            LivingEntity current = medic.m_5448_();
            if (current != null && !isRetaliation(medic, current)) medic.m_6710_(null);
        }

        throwHealing(level, medic, patient);
        CHARGES.put(id, left - 1);
        NEXT_THROW.put(id, now + THROW_SPACING_TICKS);
        // On the last charge the cooldown starts and the pulse ends at once, so callers stop
        // holding a medic that cannot throw.
        if (left - 1 <= 0) {
            RECOVER_AT.put(id, now + VRConfig.COMMON.TECH_BATTLE_MEDIC_COOLDOWN_TICKS.get());
            TREATING.remove(id);
        }
    }

    /**
     * True when {@code medic} is attacking {@code target} in self-defence.
     * Delegates to {@link MedicCore#isRetaliation}.
     */
    public static boolean isRetaliation(LivingEntity medic, LivingEntity target) {
        return MedicCore.isRetaliation(medic, target);
    }

    /** Apply/remove the visual marking. Delegates to {@link MedicCore#mark}. */
    private static void markMedic(AbstractRecruitEntity medic, boolean on) {
        MedicCore.mark(medic, on, VRConfig.COMMON.TECH_BATTLE_MEDIC_SYMBOL.get(), "\u00A7c", true);
    }

    /**
     * Find a wounded friendly within Battle Medic range.
     * Delegates to {@link MedicCore#findWounded}.
     */
    private static LivingEntity findWounded(ServerLevel level, AbstractRecruitEntity medic) {
        return MedicCore.findWounded(level, medic,
                VRConfig.COMMON.TECH_BATTLE_MEDIC_RANGE.get(),
                VRConfig.COMMON.TECH_BATTLE_MEDIC_HEAL_BELOW.get(),
                VRConfig.COMMON.TECH_BATTLE_MEDIC_SAFE_RADIUS.get());
    }

    /** Throw a healing potion at the patient. Delegates to {@link MedicCore#throwHealing}. */
    private static void throwHealing(ServerLevel level, AbstractRecruitEntity medic, LivingEntity patient) {
        MedicCore.throwHealing(level, medic, patient, Potions.f_43581_);
    }

    /** Wipe all per-medic state (charges, cooldowns, throw spacing, treating pulses). */
    public static void reset() {
        CHARGES.clear();
        RECOVER_AT.clear();
        NEXT_THROW.clear();
        TREATING.clear();
    }
}
