package com.example.villagerecruits.technology;

import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.phys.AABB;

/**
 * Shared machinery for the medic techs: scan for a wounded friendly, skip patients with foes
 * standing over them, throw a healing splash, and mark the medic's name.
 */
final class MedicCore {

    private MedicCore() {}

    /**
     * Most wounded living friendly below {@code woundedFraction} of max health, or null.
     *
     * @param safe the safety ring: a faction enemy standing this near a patient disqualifies them
     */
    static LivingEntity findWounded(ServerLevel level, AbstractRecruitEntity medic,
                                    double range, double woundedFraction, double safe) {
        // best stays null and bestScore at MAX_VALUE until a patient qualifies, so the first
        // candidate always wins the first comparison.
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        AABB area = medic.m_20191_().m_82400_(range);
        // Scan wider than `area`: an enemy up to `safe` away from a patient at the edge still matters.
        List<LivingEntity> nearby = level.m_45976_(LivingEntity.class,
            area.m_82400_(Math.max(0.0, safe)));
        // Hostiles are collected once, so each candidate's safety check is a pass over this list
        // rather than another world query.
        List<LivingEntity> hostiles = new ArrayList<>();
        for (LivingEntity e : nearby) {
            if (e == medic || e.m_21224_()) continue;
            // Creative and spectator players are never counted as threats.
            if (e instanceof ServerPlayer sp && (sp.m_7500_() || sp.m_5833_())) continue;
            if (FactionTargeting.isEnemy(medic, e)) hostiles.add(e);
        }
        for (LivingEntity e : level.m_45976_(LivingEntity.class, area)) {
            if (e == medic || e.m_21224_()) continue;
            float max = e.m_21233_();
            // A max health of zero would make the fraction infinite or NaN, and NaN fails the >=
            // test below, so such entities must be dropped here.
            if (max <= 0f) continue;
            // Example: 6 of 20 health gives 0.3, which qualifies when woundedFraction is 0.5.
            double frac = e.m_21223_() / max;
            // A fraction exactly at woundedFraction does not count as wounded.
            if (frac >= woundedFraction) continue;
            // Friendly only: a medic never heals the enemy's wounded, however low.
            boolean friendly;
            if (e instanceof ServerPlayer sp) {
                // Creative and spectator players are not patients.
                if (sp.m_7500_() || sp.m_5833_()) continue;
                friendly = !FactionTargeting.isEnemy(medic, sp);
            } else if (e instanceof AbstractRecruitEntity other) {
                friendly = !FactionTargeting.isEnemy(medic, other);
            } else {
                continue; // only players and recruits are patched up
            }
            if (!friendly) continue;
            // Safety first: skip a patient with an enemy standing next to them.
            if (safe > 0 && enemyStandingOver(e, hostiles, safe)) continue;

            // Most wounded first.
            if (frac < bestScore) { bestScore = frac; best = e; }
        }
        return best;
    }

    /** True if any of {@code hostiles} sits within {@code safe} blocks of the patient. */
    private static boolean enemyStandingOver(LivingEntity patient, List<LivingEntity> hostiles, double safe) {
        // Squared distances are compared, so safe 3 tests against 9.
        double r2 = safe * safe;
        for (LivingEntity h : hostiles) {
            if (h.m_20280_(patient) <= r2) return true;
        }
        return false;
    }

    /** True when {@code target} is the entity that last hurt the medic. */
    static boolean isRetaliation(LivingEntity medic, LivingEntity target) {
        // The null check stops a null target from matching an unset attacker.
        return target != null && medic.m_21188_() == target;
    }

    /** Throw one splash of {@code potion} at {@code patient} and play the throw sound. */
    static void throwHealing(ServerLevel level, AbstractRecruitEntity medic, LivingEntity patient, Potion potion) {
        ItemStack stack = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), potion);
        ThrownPotion grenade = new ThrownPotion(level, medic);
        grenade.m_37446_(stack);
        double dx = patient.m_20185_() - medic.m_20185_();
        // dy is taken from the grenade's own start height, not the medic's position.
        double dy = patient.m_20227_(0.35D) - grenade.m_20186_();
        double dz = patient.m_20189_() - medic.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // The arc is lifted in proportion to horizontal distance: a patient 10 blocks away is
        // aimed 2 blocks higher.
        grenade.m_6686_(dx, dy + flat * 0.2D, dz, 0.65F, 3.0F);
        level.m_7967_(grenade);
        level.m_6263_(null, medic.m_20185_(), medic.m_20186_(), medic.m_20189_(), SoundEvents.f_12437_, SoundSource.NEUTRAL, 0.6F, 1.0F);
    }

    /**
     * Prefix or remove {@code symbol} preceded by {@code colour} in the custom name, keeping
     * the rest of the name as it is. Does nothing for a medic without a custom name.
     *
     * @param forceVisible make the name tag visible when the mark is added
     */
    static void mark(AbstractRecruitEntity medic, boolean on, String symbol, String colour, boolean forceVisible) {
        // An empty symbol is refused because indexOf("") is 0, so every name would already count
        // as marked.
        if (symbol == null || symbol.isEmpty() || medic.m_7770_() == null) return;
        String prefix = colour == null ? "" : colour;
        String cur = medic.m_7770_().getString();
        // Only the first occurrence counts, so a name already holding the symbol counts as marked.
        int idx = cur.indexOf(symbol);
        boolean marked = idx >= 0;
        // Adding to a marked name or removing from an unmarked one does nothing, so repeated calls
        // never stack prefixes.
        if (on == marked) return;
        if (on) {
            // Example: colour "C", symbol "+", name "Bob" gives "C+ Bob". Removing strips the "C"
            // and the space, which gives "Bob" back.
            medic.m_6593_(Component.m_237113_(prefix + symbol + " " + cur));
            // Visibility is only switched on here and is never switched off on removal.
            if (forceVisible) medic.m_20340_(true);
        } else {
            String rest = cur.substring(idx + symbol.length());
            String head = cur.substring(0, idx);
            // Symmetric teardown: strip the colour code we emitted if we emitted one.
            if (!prefix.isEmpty() && head.endsWith(prefix)) head = head.substring(0, head.length() - prefix.length());
            if (rest.startsWith(" ")) rest = rest.substring(1);
            medic.m_6593_(Component.m_237113_(head + rest));
        }
    }
}
