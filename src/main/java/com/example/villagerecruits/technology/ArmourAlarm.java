package com.example.villagerecruits.technology;

import com.example.villagerecruits.assessment.TankThreat;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;

/**
 * When a side runs into armour it has no answer for, the next reachable step
 * toward an answer gets a research priority bonus until the alarm expires or
 * the side can answer armour.
 */
public final class ArmourAlarm {
    private ArmourAlarm() {}

    /** Minimum ticks between two stamps of the same faction's alarm. */
    private static final long RESTAMP_INTERVAL_TICKS = 60L * 20L;

    /**
     * A tank came into view of {@code factionId}. Stamps the alarm and warns
     * its allies whose own alarm is not freshly stamped.
     */
    public static void note(ServerLevel level, String factionId) {
        if (level == null || factionId == null || factionId.isEmpty()) return;
        if (!enabled()) return;
        // If getFaction returns null, the overload below treats it as a no-op.
        note(level, VillageFactionManager.getFaction(factionId));
    }

    public static void note(ServerLevel level, VillageFaction faction) {
        if (level == null || faction == null) return;
        if (!enabled()) return;
        long now = level.m_46467_();
        // Without this reset, a stamp ahead of now gives a negative age. That age is always below
        // the interval, so the alarm could never be restamped.
        if (faction.armourSeenAt > now) faction.armourSeenAt = 0L; // after a world reset
        // Example: stamped at 1000, a sighting at 2100 is ignored because 1100 < 1200. A sighting
        // at 2200 restamps.
        if (now - faction.armourSeenAt < RESTAMP_INTERVAL_TICKS) return;
        faction.armourSeenAt = now;
        VillageFactionSaveData.get(level).m_77762_();
        // Allies are only warned when the seer itself restamps, so they inherit its one-minute
        // throttle.
        warnAllies(level, faction, now);
    }

    /** Warn the faction's direct allies too. */
    private static void warnAllies(ServerLevel level, VillageFaction seer, long now) {
        if (!VRConfig.COMMON.TECH_ARMOUR_ALARM_ALLIES.get()) return;
        // Each ally is stamped even when announcements are off, because tellAlly checks that
        // setting only for the chat message. A stamped ally becomes alarmed in its own right.
        for (VillageFaction other : VillageFactionManager.getAllFactions()) {
            if (other == null || other.id == null || other == seer) continue;
            if (!FactionTargeting.allied(seer.id, other.id)) continue;
            if (other.armourSeenAt > now) other.armourSeenAt = 0L;
            if (now - other.armourSeenAt < RESTAMP_INTERVAL_TICKS) continue;
            other.armourSeenAt = now;
            tellAlly(level, other, seer);
        }
        // Save data is marked dirty even when no ally was stamped.
        VillageFactionSaveData.get(level).m_77762_();
    }

    private static void tellAlly(ServerLevel level, VillageFaction ally, VillageFaction seer) {
        if (!VRConfig.COMMON.TECH_ARMOUR_ALARM_ANNOUNCE.get()) return;
        if (level.m_7654_() == null) return;
        Component msg = Component.m_237113_("[War] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("Our ally " + seer.id + " has run into ARMOUR.")
                        .m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_("  Arrows and plain muskets cannot hurt a tank - our smiths are working on an answer.")
                        .m_130940_(ChatFormatting.GRAY));
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = player.m_5647_();
            // Players without a team are skipped. Everyone else is told only when the ally's id
            // equals their team's value.
            if (team == null || !ally.id.equals(team.m_5758_())) continue;
            player.m_213846_(msg);
        }
    }

    /** The feature is live: switched on, with a research priority above zero. */
    public static boolean enabled() {
        // A priority of zero or less turns the whole feature off, since the bonus would add
        // nothing.
        return VRConfig.COMMON.TECH_ARMOUR_ALARM_ENABLED.get()
                && VRConfig.COMMON.TECH_ARMOUR_RESEARCH_PRIORITY.get() > 0.0;
    }

    /** Is {@code faction} alarmed by the armour it has met, as of {@code now}? */
    public static boolean alarmed(VillageFaction faction, long now) {
        if (!enabled() || faction == null) return false;
        // A stamp of 0 or less means this faction has never met a tank.
        if (faction.armourSeenAt <= 0L) return false;
        if (faction.armourSeenAt > now) return true; // just after a world reset: be safe
        long window = VRConfig.COMMON.TECH_ARMOUR_ALARM_TICKS.get();
        // Example: window 6000, stamp at 1000. The faction is alarmed up to now = 7000 and no
        // longer at 7001.
        if (now - faction.armourSeenAt > window) return false;
        // No alarm once the faction can already answer armour.
        return !TankThreat.canAnswerArmour(faction);
    }

    /**
     * The score bonus a tech earns under the alarm: the configured priority
     * while it is one of the steps the alarm wants, else 0.
     */
    public static double bonusFor(VillageFaction faction, Technology tech, long now) {
        if (tech == null || !alarmed(faction, now)) return 0.0;
        for (Technology step : stepsWanted(faction)) {
            // Steps are matched by reference.
            if (step == tech) return VRConfig.COMMON.TECH_ARMOUR_RESEARCH_PRIORITY.get();
        }
        return 0.0;
    }

    /**
     * The nodes the alarm wants researched: the next reachable step toward
     * each armour answer ({@link Technology#ARMOR_PIERCING} and
     * {@link Technology#BATTLE_TANKS}). An answer that is not offered, already
     * maxed, disabled by an admin, or not reachable contributes nothing.
     */
    public static List<Technology> stepsWanted(VillageFaction faction) {
        List<Technology> out = new ArrayList<>(2);
        addStep(out, faction, Technology.ARMOR_PIERCING);
        addStep(out, faction, Technology.BATTLE_TANKS);
        return out;
    }

    private static void addStep(List<Technology> out, VillageFaction faction, Technology goal) {
        if (!TechAccess.isOffered(goal)) return;
        Technology step = nextStepToward(faction, goal, new HashSet<>());
        // Both goals can lead to the same missing prerequisite. It is listed only once.
        if (step != null && !out.contains(step)) out.add(step);
    }

    /**
     * The next node this faction can actually take toward {@code goal}: the
     * goal itself once its prerequisites are met, otherwise the first missing
     * prerequisite (recursively) that can be. Returns null when nothing on
     * the way is reachable.
     */
    private static Technology nextStepToward(VillageFaction faction, Technology goal, Set<Technology> seen) {
        // The seen set stops cycles. It is shared by sibling branches, so a node already explored
        // once in this search is not explored again.
        if (goal == null || !seen.add(goal)) return null;
        if (TechState.isMaxed(faction, goal)) return null;
        if (!TechAccess.isOffered(goal)) return null;
        if (TechAccess.isDisabledByAdmin(goal)) return null;
        if (TechState.prerequisitesMet(faction, goal)) return goal;
        for (Technology need : goal.prerequisites()) {
            // Any level above zero counts as holding the prerequisite.
            if (TechState.level(faction, need) > 0) continue; // held
            Technology step = nextStepToward(faction, need, seen);
            // The first reachable step, in prerequisite order, wins.
            if (step != null) return step;
        }
        return null;
    }

    /** One-line status of the alarm. */
    public static String describe(VillageFaction faction, long now) {
        if (!enabled()) return "armour alarm: off";
        if (faction == null) return "armour alarm: no faction";
        if (faction.armourSeenAt <= 0L) return "armour alarm: never met a tank";
        // The age is clamped to zero when the stamp lies ahead of now.
        long age = Math.max(0L, now - faction.armourSeenAt);
        if (!alarmed(faction, now)) {
            return TankThreat.canAnswerArmour(faction)
                    ? "armour alarm: met a tank " + (age / 20L) + "s ago, but it can already answer armour"
                    : "armour alarm: expired (met a tank " + (age / 20L) + "s ago)";
        }
        List<Technology> steps = stepsWanted(faction);
        if (steps.isEmpty()) return "armour alarm: ACTIVE but no reachable answer to research";
        StringBuilder sb = new StringBuilder("armour alarm: ACTIVE (met a tank ")
                .append(age / 20L).append("s ago) - researching toward");
        for (Technology t : steps) sb.append(' ').append(t.display);
        return sb.toString();
    }
}
