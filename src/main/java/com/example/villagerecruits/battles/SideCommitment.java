package com.example.villagerecruits.battles;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.contracts.FactionReputation;
import com.example.villagerecruits.contracts.RepReason;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.entities.ai.PlayerHostilityTracker;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Picking a side: a player who strikes into a faction battle or siege contest is committed to the
 * opposing side of the one they hit. While committed, their blows on that side's allies are
 * cancelled, hits from that side's allies on them are cancelled, and the faction they fight against
 * is marked hostile to them through {@link PlayerHostilityTracker}.
 *
 * <p>A player whose own faction takes part is committed to it silently. Hitting a soldier commits at
 * once; hitting civilians commits after {@code SIDE_COMMITMENT_CIVILIAN_STRIKES} hits in the same
 * fight. A commitment lapses after {@code SIDE_COMMITMENT_TIMEOUT_TICKS} without involvement, and is
 * released when the fight settles, paying reputation to the winning side's helpers who are in
 * range.</p>
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class SideCommitment {

    private SideCommitment() {}

    /**
     * At most one commitment exists per player at a time. A new commitment replaces the old one in
     * the map.
     */
    private static final class Commitment {
        /** Key of the battle or siege contest the commitment belongs to. */
        final String fightKey;
        final String side;
        /** The faction fought against; may be null or empty. */
        final String against;
        /** True when the player joined on their own faction's side. */
        final boolean ownFaction;
        /** Game time of your last involvement with this contest; the timeout clock reads it. */
        long lastActive;

        Commitment(String fightKey, String side, String against, boolean ownFaction, long now) {
            this.fightKey = fightKey;
            this.side = side;
            this.against = against;
            this.ownFaction = ownFaction;
            this.lastActive = now;
        }
    }

    /**
     * Entries leave this map only through tick, settle or reset.
     */
    private static final Map<UUID, Commitment> COMMITTED = new HashMap<>();
    /** Civilian hit counts, keyed "player|fightKey|faction". */
    private static final Map<String, Integer> STRIKES = new HashMap<>();

    // ─── public queries ────────────────────────────────────────────────────────

    /** The side a player has sworn to in this fight, or null. */
    public static String committedTo(UUID playerId, String fightKey) {
        if (playerId == null || fightKey == null) return null;
        Commitment c = COMMITTED.get(playerId);
        return c != null && fightKey.equals(c.fightKey) ? c.side : null;
    }

    /** True while {@code playerId} is committed to a side allied with {@code factionId}. */
    public static boolean isFriendlyTo(UUID playerId, String factionId) {
        if (playerId == null || factionId == null) return false;
        Commitment c = COMMITTED.get(playerId);
        // The fight key is not checked here, so a commitment counts as friendly to the side's
        // allies wherever they are met.
        return c != null && FactionTargeting.allied(c.side, factionId);
    }

    /** True while {@code playerId} is committed against a side allied with {@code factionId}. */
    public static boolean isFightingAgainst(UUID playerId, String factionId) {
        if (playerId == null || factionId == null) return false;
        Commitment c = COMMITTED.get(playerId);
        return c != null && FactionTargeting.allied(c.against, factionId);
    }

    // ─── commit / peace / pull ─────────────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent event) {
        if (!VRConfig.COMMON.SIDE_COMMITMENT.get()) return;
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().m_5776_()) return;
        if (!(victim.m_9236_() instanceof ServerLevel sv)) return;

        Entity src = event.getSource().m_7639_();
        UUID attacker = instigatorOf(src);
        // When the attacker's check reaches a decision, the victim's check is not run for the same
        // hit.
        if (attacker != null && handleOutgoing(sv, event, attacker, victim)) return;
        // The victim counts as a defender when it is a player or an entity with a real owner. A
        // committed player's owned entities are therefore spared by their side too.
        UUID defender = instigatorOf(victim);
        if (defender != null) handleIncoming(event, defender, src);
    }

    /** The responsible player: the player itself, or the real owner of a living entity.
     *  Creative and spectator players commit nothing. */
    private static UUID instigatorOf(Entity e) {
        if (e instanceof Player p) {
            return p.m_7500_() || p.m_5833_() ? null : p.m_20148_();
        }
        if (e instanceof LivingEntity le) return FactionTargeting.realOwnerOf(le);
        return null;
    }

    /** You struck {@code victim}. True if a decision was made here, so the incoming check is
     *  skipped for the same hit. */
    private static boolean handleOutgoing(ServerLevel sv, LivingAttackEvent event, UUID attacker,
                                          LivingEntity victim) {
        long now = sv.m_46467_();
        String vf = FactionTargeting.factionOf(victim);
        Commitment c = COMMITTED.get(attacker);

        // A committed player is never re-committed here. Hits in other fights change nothing, and
        // only hits inside the committed fight refresh the timeout clock.
        if (c != null) {
            Scene hit = sceneOf(sv, victim);
            if (hit != null && c.fightKey.equals(hit.fightKey)) c.lastActive = now;   // only this fight keeps the clock alive
            // Blows on allies of the side you are committed to do nothing.
            if (vf != null && FactionTargeting.allied(c.side, vf)) event.setCanceled(true);
            return true;
        }
        if (vf == null || vf.isEmpty()) return false;   // no faction: nothing to join
        Scene scene = sceneOf(sv, victim);
        if (scene == null) return false;               // no battle or contest around the victim
        // This is null when the victim's faction is neither side of the scene, for example a third
        // faction near a contest. Such a hit commits nothing.
        String other = scene.opposite(vf);
        if (other == null || other.isEmpty()) return false;

        String own = ownFactionOf(sv, attacker);
        // Joining your own side takes priority over the victim type. Hitting your own faction's
        // soldiers still commits you to your own faction.
        if (own != null && scene.involves(own)) {
            // Joining your own faction's side is not announced.
            commit(sv, attacker, scene, own, scene.opposite(own), true, now, false);
            return true;
        }
        if (isSoldier(victim)) {
            commit(sv, attacker, scene, other, vf, false, now, true);
            return true;
        }
        if (isCivilian(victim)) {
            int need = VRConfig.COMMON.SIDE_COMMITMENT_CIVILIAN_STRIKES.get();
            String key = attacker + "|" + scene.fightKey + "|" + vf;
            // The count is kept per player, fight and victim faction. For example, with 3 required
            // strikes, hits one and two only count, and the third commits and clears the tally. A
            // setting of 1 or less commits on the first hit.
            int hits = STRIKES.merge(key, 1, Integer::sum);
            if (hits >= need) {
                STRIKES.remove(key);
                commit(sv, attacker, scene, other, vf, false, now, true);
            }
            return true;    // the hit is counted even before it commits
        }
        return false;       // neither soldier nor civilian
    }

    /** You were struck by {@code src}: if it belongs to a faction allied with the side you are
     *  committed to, the hit is cancelled. */
    private static void handleIncoming(LivingAttackEvent event, UUID defender, Entity src) {
        Commitment c = COMMITTED.get(defender);
        if (c == null) return;
        if (!(src instanceof LivingEntity le)) return;
        String srcFaction = FactionTargeting.factionOf(le);
        if (srcFaction != null && FactionTargeting.allied(c.side, srcFaction)) {
            event.setCanceled(true);
        }
    }

    /** Records the commitment to {@code side}, marks the player hostile to {@code against} when it
     *  is known, and, if {@code announce} is set, tells the player. */
    private static void commit(ServerLevel sv, UUID player, Scene scene, String side, String against,
                               boolean ownFaction, long now, boolean announce) {
        // Without a side there is nothing to record, so no hostility is marked either.
        if (side == null || side.isEmpty()) return;
        // This replaces any earlier commitment and resets its clock to now.
        COMMITTED.put(player, new Commitment(scene.fightKey, side, against, ownFaction, now));
        if (against != null && !against.isEmpty()) {
            PlayerHostilityTracker.markHostile(against, player, now);
        }

        if (!announce) return;
        ServerPlayer p = sv.m_7654_().m_6846_().m_11259_(player);
        if (p == null) return;
        p.m_213846_(Component.m_237113_("You have joined the fight on the side of ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(name(sv, side))
                .m_7220_(Component.m_237113_(". Your blows no longer harm them, and ")
                        .m_130940_(ChatFormatting.GOLD))
                .m_7220_(name(sv, against))
                .m_7220_(Component.m_237113_(" will come for you.").m_130940_(ChatFormatting.GOLD)));
    }

    // ─── scene resolution ──────────────────────────────────────────────────────

    /** The fight the victim is part of: the active battle that contains this combatant, else a
     *  siege contest around them. */
    private static Scene sceneOf(ServerLevel sv, LivingEntity victim) {
        // The battle lookup is tried only for flagged entities. When no unfinished battle lists
        // the victim, the siege contest check still runs.
        if (victim.getPersistentData().m_128471_("VR_Battle")) {
            Battle b = battleContaining(victim.m_20148_());
            if (b != null) return new Scene("battle:" + b.id, b.attackerFactionId, b.defenderFactionId, b.site);
        }
        SiegeWatch.Contest c = SiegeWatch.contestAround(victim);
        return c == null ? null : new Scene(c.fightKey(), c.attackerFactionId, c.defenderFactionId, c.center);
    }

    private static Battle battleContaining(UUID combatant) {
        for (Battle b : BattleData.ACTIVE) {
            if (b.isOver()) continue;
            if (b.attackers.contains(combatant) || b.defenders.contains(combatant)) return b;
        }
        return null;
    }

    /** The resolved scene summary a join is sworn against. */
    private record Scene(String fightKey, String sideA, String sideB, BlockPos where) {
        boolean involves(String faction) {
            return faction != null && (faction.equals(sideA) || faction.equals(sideB));
        }
        String opposite(String faction) {
            if (faction == null) return null;
            if (faction.equals(sideA)) return sideB;
            if (faction.equals(sideB)) return sideA;
            return null;
        }
    }

    // ─── per-tick upkeep ───────────────────────────────────────────────────────

    /**
     * Drops commitments idle for longer than {@code SIDE_COMMITMENT_TIMEOUT_TICKS} (or whose clock
     * lies in the future), together with their strike tallies, and renews the hostility mark for
     * the rest.
     */
    public static void tick(ServerLevel sv) {
        if (COMMITTED.isEmpty()) return;
        long now = sv.m_46467_();
        long timeout = VRConfig.COMMON.SIDE_COMMITMENT_TIMEOUT_TICKS.get();
        Iterator<Map.Entry<UUID, Commitment>> it = COMMITTED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Commitment> e = it.next();
            Commitment c = e.getValue();
            // A lastActive ahead of now also drops the commitment, so a game-time jump backwards
            // cannot leave it stuck. For example, with a timeout of 600 and lastActive 1000, tick
            // 1600 keeps it and tick 1601 drops it.
            if (now < c.lastActive || now - c.lastActive > timeout) {
                it.remove();
                // The strike tally dies with the commitment it fed.
                forgetStrikes(e.getKey());
            } else if (c.against != null && !c.against.isEmpty()) {
                // The mark is renewed with the current time every tick, so hostility lasts as long
                // as the commitment does.
                PlayerHostilityTracker.markHostile(c.against, e.getKey(), now);   // renew retention
            }
        }
    }

    /**
     * A fight resolved. Releases every commitment to it; players who fought for the winner (not for
     * their own faction) and are in the same level within reward range of {@code where} gain
     * reputation with that side.
     */
    public static void settle(ServerLevel sv, String fightKey, String winner, BlockPos where) {
        if (fightKey == null || COMMITTED.isEmpty()) return;
        int reward = VRConfig.COMMON.SIDE_COMMITMENT_REWARD.get();
        double range = VRConfig.COMMON.SIDE_COMMITMENT_REWARD_RANGE.get();
        double rangeSq = range * range;
        Iterator<Map.Entry<UUID, Commitment>> it = COMMITTED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Commitment> e = it.next();
            Commitment c = e.getValue();
            if (!fightKey.equals(c.fightKey)) continue;
            // Every commitment to this fight is released before the reward checks, so losers,
            // own-faction joiners and players out of range lose it too.
            it.remove();
            forgetStrikes(e.getKey());
            if (reward <= 0 || winner == null || !c.side.equals(winner)) continue;
            if (c.ownFaction) continue;    // fighting for your own faction earns no reward

            ServerPlayer p = sv.m_7654_().m_6846_().m_11259_(e.getKey());
            // Range is compared squared. For example, a range of 32 allows 1024.
            if (p == null || where == null || p.m_9236_() != sv
                    || p.m_20183_().m_123331_(where) > rangeSq) continue;

            FactionReputation.add(sv, e.getKey(), c.side, reward, RepReason.FOUGHT_FOR_US);
            p.m_213846_(name(sv, c.side).m_6881_().m_130940_(ChatFormatting.GREEN)
                    .m_7220_(Component.m_237113_(" will remember that you fought for them.")
                            .m_130940_(ChatFormatting.GREEN)));
        }
    }

    private static void forgetStrikes(UUID playerId) {
        // UUID strings contain no "|", so this prefix matches only this player's tallies across
        // all fights.
        String prefix = playerId + "|";
        STRIKES.keySet().removeIf(k -> k.startsWith(prefix));
    }

    /** Drops every commitment and strike tally. */
    public static void reset() {
        COMMITTED.clear();
        STRIKES.clear();
    }

    // ─── classification helpers ────────────────────────────────────────────────

    /** A recruit that is not a worker. */
    private static boolean isSoldier(LivingEntity e) {
        // Workers are excluded here, so they commit through the civilian strike count rather than
        // at once.
        return e instanceof AbstractRecruitEntity && !(e instanceof AbstractWorkerEntity);
    }

    /** A villager or a worker. */
    private static boolean isCivilian(LivingEntity e) {
        return e instanceof Villager || e instanceof AbstractWorkerEntity;
    }

    private static String ownFactionOf(ServerLevel sv, UUID playerId) {
        ServerPlayer p = sv.m_7654_().m_6846_().m_11259_(playerId);
        return p == null ? null : FactionTargeting.factionOf(p);
    }

    private static Component name(ServerLevel sv, String factionId) {
        // The own-faction join can pass a null opponent, and this fallback covers it in messages.
        if (factionId == null || factionId.isEmpty()) return Component.m_237113_("them");
        return VillageAnnouncer.factionDisplayName(sv, factionId);
    }
}
