package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageEnlistment;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.util.VRSpawn;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.VillagerNobleEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.ForgeEventFactory;

 /**
  * Standing bounties: when a village's reputation for a player drops to
  * {@code VRConfig.COMMON.BOUNTY_BELOW} or worse, they post a persistent HUNT contract for that
  * player, withdrawn when reputation recovers above the threshold. In addition, while a wanted
  * player is seen by the faction's recruits near one of its centres, the village sends a hunting
  * party of shieldmen and bowmen after them.
  */
 public final class BountyManager {

     /**
      * Static state and helpers only.
      */
     private BountyManager() {}

    /** NBT flag marking a recruit as one of the village's bounty-hunting party. */
    public static final String TAG_HUNTER = "VR_Hunter";

    /** Tick interval for the hunting-party loop. */
    public static final int INTERVAL_TICKS = 100;

    /** Per-faction, per-player game-tick before which another party may be sent. */
    private static final Map<String, Long> NEXT_PARTY = new HashMap<>();

    /**
     * Called after every reputation change. Dropping to or below the bounty threshold posts a
     * HUNT bounty unless one is already posted; crossing back above the threshold withdraws it.
     */
    public static void onReputationChanged(ServerLevel level, UUID playerId, String factionId, int beforeRep, int afterRep) {
        if (!VRConfig.COMMON.BOUNTY_ENABLED.get()) return;
        if (!VillageFactionManager.isAiVillageFaction(factionId)) return;
        int below = VRConfig.COMMON.BOUNTY_BELOW.get();
        // Above the threshold, only a crossing from at-or-below withdraws. A change that stays
        // above does nothing.
        if (afterRep > below) {
            if (beforeRep <= below) withdraw(level, factionId, playerId);
            return;
        }
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        if (faction == null) return;
        // The bounty is posted only on the faction's first non-null centre.
        BlockPos center = VillageFactionManager.getAllCentersOfFaction(faction).stream()
            .filter(Objects::nonNull).findFirst().orElse(null);
        if (center == null) return;
        long key = VillageFaction.centerKey(center);
        if (ContractData.hasBountyOn(key, playerId)) return; // already wanted here; let it ride
        Contract bounty = ContractGenerator.buildBounty(level, faction, key, playerId);
        // buildBounty may decline with null, in which case nothing is posted.
        if (bounty == null) return;
        ContractData.board(key).add(bounty);
        ContractData.markDirty(level);
    }

    /**
     * Withdraws {@code factionId}'s standing bounties on {@code playerId}: removes any posted HUNT
     * contract on the faction's centres and any accepted one held by a player, notifying online holders.
     *
     * @return how many contracts were withdrawn
     */
    public static int withdraw(ServerLevel level, String factionId, UUID playerId) {
        // Any null argument withdraws nothing.
        if (level == null || factionId == null || playerId == null) return 0;
        // Boards and ACTIVE must be loaded before they are scanned.
        ContractData.ensureLoaded(level);
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        if (faction == null) return 0;
        // Keys are collected in a set, so centres sharing a key are scanned once.
        Set<Long> centres = new HashSet<>();
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (c != null) centres.add(VillageFaction.centerKey(c));
        }
        if (centres.isEmpty()) return 0;
        int removed = 0;
        for (long key : centres) {
            List<Contract> board = ContractData.board(key);
            int before = board.size();
            // Posted boards belong to this faction, so matching on type and target is enough.
            board.removeIf(c -> c != null && c.type == ContractType.HUNT && playerId.equals(c.targetPlayer));
            removed += before - board.size();
        }
        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            List<Contract> mine = e.getValue();
            if (mine == null || mine.isEmpty()) continue;
            int before = mine.size();
            // ACTIVE holds accepted contracts from every faction, so the contract's centre must
            // also be one of this faction's.
            mine.removeIf(c -> c != null && c.type == ContractType.HUNT
                && centres.contains(c.centerKey) && playerId.equals(c.targetPlayer));
            int delta = before - mine.size();
            if (delta <= 0) continue;
            removed += delta;
            // Offline holders get no message, but their contract is still removed.
            ServerPlayer holder = level.m_7654_().m_6846_().m_11259_(e.getKey());
            if (holder != null) {
                holder.m_213846_(Component.m_237113_(factionId + " has withdrawn its bounty. The contract is cancelled.")
                    .m_130940_(ChatFormatting.YELLOW));
            }
        }
        if (removed > 0) {
            ContractData.markDirty(level);
            // Clear the party cooldown so a future renewed bounty isn't blocked by a stale timer.
            NEXT_PARTY.remove(factionId + "|" + playerId);
        }
        return removed;
    }

    // ---- Hunting party ----

    /** Sends hunting parties after wanted players spotted by a faction's recruits near one of its centres. */
    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.BOUNTY_ENABLED.get()) return;
        if (!VRConfig.COMMON.BOUNTY_HUNTING_PARTY.get()) return;
        long now = level.m_46467_();
        // The radius is squared for comparison with squared distances. For example, a radius of 64
        // gives 4096.
        double attackRadSq = (double) VRConfig.COMMON.ATTACK_RADIUS.get() * (double) VRConfig.COMMON.ATTACK_RADIUS.get();
        double probeRad    = VRConfig.COMMON.BOUNTY_SPOT_RADIUS.get();
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Only players in the level being ticked are checked.
            if (player.m_9236_() != level) continue;
            if (player.m_7500_() || player.m_5833_()) continue;
            // This is a cheap reputation check before the entity search.
            if (!isWantedAnywhere(player)) continue;
            AABB probe = player.m_20191_().m_82400_(probeRad);
            List<AbstractRecruitEntity> nearby = level.m_6443_(AbstractRecruitEntity.class, probe,
                r -> r.m_6084_() && !r.m_213877_());
            for (AbstractRecruitEntity r : nearby) {
                if (!isSpotter(r)) continue;
                String factionId = FactionTargeting.factionOf(r);
                if (factionId == null || !VillageFactionManager.isAiVillageFaction(factionId)) continue;
                // A recruit acts only for its own faction's bar. Being wanted by another faction
                // does not count.
                if (!FactionReputation.isBarred(player.m_20148_(), factionId)) continue;
                if (!r.m_142582_(player)) continue;
                // The key format "faction|uuid" must match the one withdraw clears.
                String key = factionId + "|" + player.m_20148_();
                Long cooldown = NEXT_PARTY.get(key);
                // Once a party is sent, later spotters of the same faction in this pass hit the
                // fresh cooldown, so one sighting sends one party.
                if (cooldown != null && now < cooldown) continue;
                VillageFaction faction = VillageFactionManager.getFaction(factionId);
                if (faction == null) continue;
                // Sightings far from every centre of the faction send no party.
                if (nearestCenterWithin(faction, player.m_20183_(), attackRadSq) == null) continue;
                if (sendParty(level, faction, player)) {
                    // The cooldown is set only when at least one hunter spawned, so a failed
                    // attempt is retried by the next spotter or tick.
                    NEXT_PARTY.put(key, now + VRConfig.COMMON.BOUNTY_PARTY_COOLDOWN_TICKS.get());
                }
            }
        }
    }

    /** Whether any faction has the player barred. */
    private static boolean isWantedAnywhere(ServerPlayer player) {
        // Only factions with an entry in the player's reputation map are checked.
        for (Map.Entry<String, Integer> e : FactionReputation.allFor(player.m_20148_()).entrySet()) {
            if (FactionReputation.isBarred(player.m_20148_(), e.getKey())) return true;
        }
        return false;
    }

    /** A spotter is any recruit except workers, the village noble, and scouts. */
    private static boolean isSpotter(AbstractRecruitEntity r) {
        if (r instanceof AbstractWorkerEntity) return false;
        // The cast to Object lets the instanceof compile whatever the declared type relation is.
        if ((Object) r instanceof VillagerNobleEntity) return false;
        if (r.getPersistentData().m_128471_("VR_Scout")) return false;
        return true;
    }

    /**
     * Returns the first centre within range in iteration order, or null when none is.
     */
    private static BlockPos nearestCenterWithin(VillageFaction faction, BlockPos pos, double maxDistSq) {
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (c != null && c.m_123331_(pos) <= maxDistSq) return c;
        }
        return null;
    }

    private static boolean sendParty(ServerLevel level, VillageFaction faction, ServerPlayer target) {
        // Spread the configured number of hunters in a ring at the configured distance around the target;
        // every third one is a shieldman, the rest bowmen.
        int size = VRConfig.COMMON.BOUNTY_PARTY_SIZE.get();
        double dist = VRConfig.COMMON.BOUNTY_PARTY_DISTANCE.get();
        int placed = 0;
        for (int i = 0; i < size; i++) {
            // Hunters are spaced evenly plus a random offset. With size 6 the steps are 60 degrees
            // apart. Math.max guards the division, and a size of 0 or less places nobody.
            double angle = (Math.PI * 2) * i / Math.max(1, size) + level.f_46441_.m_188500_() * 0.4;
            BlockPos spot = VRSpawn.deploySpotAround(level, target.m_20183_(), dist, angle);
            // Spots that cannot be deployed are skipped, so the party may be smaller than
            // configured.
            if (spot == null) continue;
            // With size 6, indices 0 and 3 are shieldmen and 1, 2, 4 and 5 are bowmen.
            EntityType<?> type = (i % 3 == 0) ? ModEntityTypes.RECRUIT_SHIELDMAN.get() : ModEntityTypes.BOWMAN.get();
            if (spawnHunter(level, faction, type, spot)) placed++;
        }
        if (placed > 0) {
            target.m_213846_(Component.m_237113_("[Bounty] ").m_130940_(ChatFormatting.DARK_RED)
                .m_7220_(Component.m_237113_(VillageEnlistment.displayName(target, faction.id).getString() + " has sent men after you.")
                    .m_130940_(ChatFormatting.RED)));
        }
        return placed > 0;
    }

    private static boolean spawnHunter(ServerLevel level, VillageFaction faction, EntityType<?> type, BlockPos pos) {
        try {
            net.minecraft.world.entity.Entity e = type.m_20615_(level);
            // An entity type that does not produce a recruit counts as not placed.
            if (!(e instanceof AbstractRecruitEntity hunter)) return false;
            hunter.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(hunter, level, level.m_6436_(pos),
                MobSpawnType.EVENT, null, null);
            // The hunter tag and faction id are set after spawn finalisation.
            hunter.getPersistentData().m_128379_(TAG_HUNTER, true);
            hunter.getPersistentData().m_128359_("VillageFactionID", faction.id);
            hunter.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER));
            hunter.setIsOwned(true);
            hunter.m_21530_();
            PlayerTeam team = level.m_6188_().m_83489_(faction.id);
            // The hunter joins the scoreboard team only if one named after the faction exists.
            if (team != null) level.m_6188_().m_6546_(hunter.m_6302_(), team);
            return level.m_7967_(hunter);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Drops all party cooldowns.
     */
    public static void reset() {
        NEXT_PARTY.clear();
    }
}
