package com.example.villagerecruits.battles;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.fog.FogManager;
import com.example.villagerecruits.util.RecruitCombatActivity;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Watches village centers for invasions.
 *
 * <p>Each pass surveys every owned faction center near a player. A foreign
 * faction counts as hostile when its combat units are in the defence radius and
 * either carry {@code VR_Attacker} or belong to a faction at war with the owner.
 * A {@link Contest} opens only while such a party is actually fighting (deployed,
 * or a recruit with recent combat).
 *
 * <p>A boss bar tracks each contest — attackers vs defenders — shown in the
 * overworld to players of either side, or committed to the fight, within
 * {@code BATTLE_BOSS_BAR_RANGE}.
 *
 * <p>A contest settles after {@link #END_GRACE_PASSES} surveyed passes without a
 * fight; passes that did not survey its centre add no quiet. A contest left
 * unsurveyed longer than {@code SIDE_COMMITMENT_TIMEOUT_TICKS} is abandoned and
 * settled without a winner.
 */
public final class SiegeWatch {
    /** Cadence between scans — 2s. */
    public static final int INTERVAL_TICKS = 40;

    /** Quiet passes (no fight) before a contest is settled. */
    private static final int END_GRACE_PASSES = 3;

    /** A Recruits-combat stamp counts as an attack for this many ticks (10s). */
    private static final int COMBAT_MEMORY_TICKS = 200;

    private SiegeWatch() {}

    /** A war party besieging a village. */
    public static final class Contest {
        public final long centerKey;
        public final BlockPos center;
        public final String defenderFactionId;
        public String attackerFactionId;
        public int defendersAlive;
        public int attackersAlive;
        /** Consecutive surveyed passes without a fight at the centre. */
        int quietPasses;
        /** Game time of the last survey of this centre. */
        long lastSurveyed;

        Contest(long centerKey, BlockPos center, String defenderFactionId, long now) {
            this.centerKey = centerKey;
            this.center = center;
            this.defenderFactionId = defenderFactionId;
            this.lastSurveyed = now;
        }

        /** {@link SideCommitment} key for this fight. */
        public String fightKey() { return "village:" + centerKey; }

        /** Whether {@code factionId} is one of this fight's sides. */
        public boolean involves(String factionId) {
            // A null or empty faction is never involved, so factionless players see the bar only
            // when committed.
            return factionId != null && !factionId.isEmpty()
                    && (factionId.equals(defenderFactionId) || factionId.equals(attackerFactionId));
        }

        /** The other side of {@code factionId}, or null for a bystander/no fight. */
        public String opposite(String factionId) {
            if (factionId == null) return null;
            if (factionId.equals(defenderFactionId)) return attackerFactionId;
            if (factionId.equals(attackerFactionId)) return defenderFactionId;
            return null;
        }
    }

    /**
     * These maps are static and keyed only by centre key, not by level. reset() empties them.
     */
    private static final Map<Long, Contest> CONTESTS = new HashMap<>();
    private static final Map<Long, ServerBossEvent> BARS = new HashMap<>();

    /** The contest running at a village centre, or null when none. */
    public static Contest contestAt(BlockPos where) {
        if (where == null) return null;
        return CONTESTS.get(VillageFaction.centerKey(where));
    }

    /** The nearest contest whose centre is within the defence radius of an entity, or null. */
    public static Contest contestAround(LivingEntity who) {
        if (who == null || CONTESTS.isEmpty()) return null;
        double radius = VRConfig.COMMON.GARRISON_DEFENSE_RADIUS.get();
        double bestSq = radius * radius;
        Contest best = null;
        for (Contest c : CONTESTS.values()) {
            double d = c.center.m_123331_(who.m_20183_());
            // The comparison is on squared distances. bestSq shrinks as closer contests are found,
            // so the nearest one within the radius wins.
            if (d <= bestSq) { bestSq = d; best = c; }
        }
        return best;
    }

    /** Running contests. */
    public static Collection<Contest> all() { return CONTESTS.values(); }

    /** Scan for sieges and refresh boss bars. */
    public static void tick(ServerLevel level) {
        if (level == null) return;
        // This list spans every level; anyPlayerNear and syncAudience filter by level themselves.
        List<ServerPlayer> players = level.m_7654_().m_6846_().m_11314_();
        // With nobody online there is no survey and no expiry, so contests wait. Once players
        // return, a gap longer than the timeout abandons them.
        if (players.isEmpty()) { clearBars(); return; }

        double watchRange = VRConfig.COMMON.BATTLE_BOSS_BAR_RANGE.get();
        double watchRangeSq = watchRange * watchRange;
        double radius = VRConfig.COMMON.GARRISON_DEFENSE_RADIUS.get();

        Set<Long> seen = new HashSet<>();
        for (Map.Entry<BlockPos, String> e : FogManager.allCenters(level).entrySet()) {
            BlockPos center = e.getKey();
            String owner = e.getValue();
            if (owner == null || owner.isEmpty()) continue;
            // Unwatched centres are left out of seen, so their quiet count stalls and only the
            // abandonment timeout can end them.
            if (!anyPlayerNear(players, level, center, watchRangeSq)) continue;
            long key = VillageFaction.centerKey(center);
            seen.add(key);
            survey(level, center, key, owner, radius);
        }

        // Expiry runs after every survey so that this pass's quiet counts apply, and bars sync
        // last so settled contests get none.
        expireResolved(level, seen);
        syncBars(level, players);
    }

    private static boolean anyPlayerNear(List<ServerPlayer> players, ServerLevel level,
                                         BlockPos center, double rangeSq) {
        for (ServerPlayer p : players) {
            if (p.m_9236_() != level || p.m_5833_()) continue;
            if (p.m_20183_().m_123331_(center) <= rangeSq) return true;
        }
        return false;
    }

    /** Count the sides standing in a centre and update its contest. */
    private static void survey(ServerLevel level, BlockPos center, long key, String owner,
                               double radius) {
        long now = level.m_46467_();
        // The search box is a cube reaching radius blocks from the centre, so its corners go
        // beyond the spherical distance used in contestAround.
        AABB box = new AABB(center).m_82400_(radius);
        List<LivingEntity> here = level.m_6443_(LivingEntity.class, box, SiegeWatch::isPossibleCombatant);

        int defenders = 0;
        boolean fighting = false;
        Map<String, Integer> hostiles = new HashMap<>();
        for (LivingEntity e : here) {
            // Entities tagged VR_Battle are left out of both sides and cannot mark the centre as
            // fighting.
            if (e.getPersistentData().m_128471_("VR_Battle")) continue;
            String faction = FactionTargeting.factionOf(e);
            if (faction == null || faction.isEmpty()) continue;
            if (faction.equals(owner)) {
                // Workers are recruits, so a worker's recent combat sets fighting here even though
                // the worker is not counted as a defender.
                if (isCombatUnit(e)) defenders++;
                if (recentlyFought(e, now)) fighting = true;
            } else if (FactionTargeting.allied(owner, faction)) {
                if (isCombatUnit(e)) defenders++;
                if (recentlyFought(e, now)) fighting = true;
            } else {
                // Hostile only when deployed as an attacker or at war with the owner.
                boolean deployed = e.getPersistentData().m_128471_("VR_Attacker");
                // A foreign faction that is neither deployed nor at war with the owner is ignored
                // completely.
                if (!deployed && !FactionTargeting.atWar(owner, faction)) continue;
                if (!isCombatUnit(e)) continue;
                hostiles.merge(faction, 1, Integer::sum);
                // A deployed attacker counts as fighting even without a combat stamp. Players
                // never set fighting, because only recruits carry the stamp.
                if (deployed || recentlyFought(e, now)) fighting = true;
            }
        }

        Contest c = CONTESTS.get(key);
        // Hostiles that are present but not fighting still make a quiet pass, and the stored
        // counts keep their last values.
        if (hostiles.isEmpty() || !fighting) {
            // No hostile party, or one present without fighting: counts as a quiet pass.
            if (c != null) { c.quietPasses++; c.lastSurveyed = now; }
            return;
        }
        // Every hostile faction adds to attackersAlive, but only the most numerous one is named.
        // For example, {A:3, B:2} gives attacker A with attackersAlive 5.
        String attacker = strongest(hostiles);
        // When the owner changes, the old contest is settled with its attacker as winner and
        // replaced under the same key, so the bar for that key is reused.
        if (c == null || !owner.equals(c.defenderFactionId)) {
            // A new contest, or the village changed hands: settle the open one.
            if (c != null) settle(level, c, c.attackerFactionId);
            c = new Contest(key, center, owner, now);
            CONTESTS.put(key, c);
        }
        c.lastSurveyed = now;
        c.attackerFactionId = attacker;
        c.defendersAlive = defenders;
        c.attackersAlive = hostiles.values().stream().mapToInt(Integer::intValue).sum();
        c.quietPasses = 0;
    }

    /** Anyone worth counting: recruits (incl. workers) and players not in creative or spectator. */
    private static boolean isPossibleCombatant(LivingEntity e) {
        // Dead or removed entities are never counted.
        if (e == null || !e.m_6084_() || e.m_213877_()) return false;
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        return e instanceof AbstractRecruitEntity;
    }

    /** A unit that actually fights: a player, or a non-worker recruit. */
    private static boolean isCombatUnit(LivingEntity e) {
        if (e instanceof Player) return true;
        return e instanceof AbstractRecruitEntity && !(e instanceof AbstractWorkerEntity);
    }

    /** Whether a recruit has recently been in combat. */
    private static boolean recentlyFought(LivingEntity e, long now) {
        return e instanceof AbstractRecruitEntity r
                && RecruitCombatActivity.recentCombat(r, now, COMBAT_MEMORY_TICKS);
    }

    /** The most numerous force — the side besieging the centre. */
    private static String strongest(Map<String, Integer> counts) {
        String best = null;
        int bestN = -1;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            // bestN starts at -1, so the first entry always wins a comparison. The strict > hands
            // ties to whichever faction the HashMap yields first.
            if (e.getValue() > bestN) { bestN = e.getValue(); best = e.getKey(); }
        }
        return best;
    }

    /**
     * Settle contests that stayed quiet over enough surveyed passes, and drop
     * contests that were not surveyed within {@code SIDE_COMMITMENT_TIMEOUT_TICKS}.
     */
    private static void expireResolved(ServerLevel level, Set<Long> surveyedThisPass) {
        long now = level.m_46467_();
        long abandonAfter = VRConfig.COMMON.SIDE_COMMITMENT_TIMEOUT_TICKS.get();
        Iterator<Map.Entry<Long, Contest>> it = CONTESTS.entrySet().iterator();
        while (it.hasNext()) {
            Contest c = it.next().getValue();
            // Only passes that surveyed this centre count toward settling. At 40 ticks a pass,
            // that means at least 120 ticks of surveyed quiet.
            boolean quiet = surveyedThisPass.contains(c.centerKey)
                    && c.quietPasses >= END_GRACE_PASSES;
            // A contest nobody has surveyed for too long: gone, or unloaded.
            boolean abandoned = now < c.lastSurveyed || now - c.lastSurveyed > abandonAfter;
            if (!quiet && !abandoned) continue;
            it.remove();
            removeBar(c.centerKey);
            // Abandonment takes precedence over quiet, so an abandoned contest always settles with
            // a null winner.
            settle(level, c, abandoned ? null : winnerOf(level, c));
        }
    }

    /** Who holds the centre: the attacker if the village changed owner, else the defender. */
    private static String winnerOf(ServerLevel level, Contest c) {
        // Ownership is read from the claim integration, not from FogManager. A centre missing
        // there counts as still held by the defender.
        String ownerNow = VillageClaimIntegration.getAllCentersWithFactions(level).get(c.center);
        if (ownerNow != null && !ownerNow.equals(c.defenderFactionId)) return c.attackerFactionId;
        return c.defenderFactionId;
    }

    /** Settle a contest's war in {@link SideCommitment}. */
    private static void settle(ServerLevel level, Contest c, String winner) {
        SideCommitment.settle(level, c.fightKey(), winner, c.center);
    }

    /** Refresh the per-contest boss bars and who sees them. */
    private static void syncBars(ServerLevel level, List<ServerPlayer> players) {
        // Disabling the option removes every bar on each pass, but contests keep being tracked and
        // settled.
        if (!VRConfig.COMMON.SIEGE_BOSS_BAR.get()) { clearBars(); return; }
        double range = VRConfig.COMMON.BATTLE_BOSS_BAR_RANGE.get();
        double rangeSq = range * range;

        for (Contest c : CONTESTS.values()) {
            int att = Math.max(0, c.attackersAlive);
            int def = Math.max(0, c.defendersAlive);
            int total = att + def;
            // Without anyone counted on either side there is nothing to show, so any existing bar
            // is removed.
            if (total <= 0) { removeBar(c.centerKey); continue; }

            ServerBossEvent bar = BARS.computeIfAbsent(c.centerKey, k -> {
                ServerBossEvent b = new ServerBossEvent(Component.m_237119_(),
                        BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
                // All three boss-event effect flags are off, so only the bar itself is shown.
                b.m_7003_(false); b.m_7005_(false); b.m_7006_(false);
                return b;
            });
            bar.m_6456_(title(level, c, att, def));
            // Progress is the attacker share. For example, 6 attackers and 2 defenders give 0.75.
            bar.m_142711_((float) att / (float) total);
            syncAudience(level, players, bar, c, rangeSq);
        }
    }

    /** Build the bar title: attacker and count vs count and defender. */
    private static Component title(ServerLevel level, Contest c, int att, int def) {
        return Component.m_237113_("Siege — ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(name(level, c.attackerFactionId))
                .m_7220_(Component.m_237113_(" " + att).m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_("  vs  ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(def + " ").m_130940_(ChatFormatting.WHITE))
                .m_7220_(name(level, c.defenderFactionId));
    }

    /** Faction display name in white, or "?" when unknown. */
    private static Component name(ServerLevel level, String factionId) {
        if (factionId == null || factionId.isEmpty()) {
            return Component.m_237113_("?");
        }
        return VillageAnnouncer.factionDisplayName(level, factionId).m_6881_()
                .m_130940_(ChatFormatting.WHITE);
    }

    /** Show the bar to nearby overworld players of either side or committed to the fight; hide it otherwise. */
    private static void syncAudience(ServerLevel level, List<ServerPlayer> players,
                                     ServerBossEvent bar, Contest c, double rangeSq) {
        for (ServerPlayer p : players) {
            // Bars appear only in the overworld, even for the parties to the fight.
            boolean shouldSee = !p.m_5833_() && p.m_9236_() == level
                    && level.m_46472_().equals(Level.f_46428_)
                    && p.m_20183_().m_123331_(c.center) <= rangeSq
                    && (c.involves(FactionTargeting.factionOf(p))   // fighting
                        || SideCommitment.committedTo(p.m_20148_(), c.fightKey()) != null); // committed stander
            // Every player is re-checked on each pass, so anyone who leaves range, changes side or
            // uncommits loses the bar.
            if (shouldSee) bar.m_6543_(p); else bar.m_6539_(p);
        }
    }

    private static void removeBar(long key) {
        ServerBossEvent bar = BARS.remove(key);
        // Every viewer is dropped and the bar hidden, so no client keeps a stale bar.
        if (bar != null) { bar.m_7706_(); bar.m_8321_(false); }
    }

    private static void clearBars() {
        Iterator<ServerBossEvent> it = BARS.values().iterator();
        while (it.hasNext()) {
            ServerBossEvent bar = it.next();
            bar.m_7706_(); bar.m_8321_(false); it.remove();
        }
    }

    /** Drop all state and bars. */
    public static void reset() { clearBars(); CONTESTS.clear(); }

    /** Human-readable contest summary. */
    public static List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Contest c : CONTESTS.values()) {
            out.add(c.defenderFactionId + " (" + c.defendersAlive + ") besieged by "
                    + c.attackerFactionId + " (" + c.attackersAlive + ") at "
                    + c.center.m_123341_() + "," + c.center.m_123343_()
                    + (c.quietPasses > 0 ? " [quiet " + c.quietPasses + "]" : ""));
        }
        return out;
    }
}
