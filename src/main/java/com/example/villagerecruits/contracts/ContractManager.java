package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.ContractSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.S2CContractData;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/** Heartbeat and lifecycle for the NobleVillage contract system. */
public final class ContractManager {

    /** Cadence of {@link #tick}, in ticks. */
    public static final int INTERVAL_TICKS = 100;

    /** Only players this near a board get it pushed. */
    private static final double PUSH_RADIUS = 96.0;
    private static final double NOBLE_RADIUS = 16.0;

    private ContractManager() {}

    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.CONTRACTS_ENABLED.get()) return;
        ContractSaveData.get(level);
        long now = level.m_46467_();
        // The sweep runs before the refill so that free slots are counted after dropping offers
        // that no longer fit the owner. Timed objectives run before expiry, so a Night Watch that
        // completes on this pass is skipped by expireAccepted even if its deadline has just come.
        ContractValidity.sweep(level);
        refreshBoards(level, now);
        advanceTimedObjectives(level);
        expireAccepted(level, now);
    }

    // -------------------------------------------------------------------------
    // Regeneration
    // -------------------------------------------------------------------------

    private static void refreshBoards(ServerLevel level, long now) {
        int slots = VRConfig.COMMON.CONTRACT_BOARD_SIZE.get();
        long period = VRConfig.COMMON.CONTRACT_BOARD_REFRESH_TICKS.get();

        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            if (faction == null || faction.id == null) continue;
            for (BlockPos center : VillageFactionManager.getAllCentersOfFaction(faction)) {
                if (center == null) continue;
                long key = VillageFaction.centerKey(center);
                Long next = ContractData.NEXT_REFRESH.get(key);
                // A missing entry means a new center or one the sweep just reset, so that board
                // fills at once.
                if (next != null && now < next) {
                    // Not yet due - but offers can still have lapsed since the last pass.
                    if (dropExpiredOffers(level, key, now)) pushBoard(level, key, center);
                    continue;
                }
                // The next due time is set before the fill, so a pass that adds nothing still
                // waits a full period. For example, with a period of 6000 at tick 12000, the next
                // fill is due at 18000.
                ContractData.NEXT_REFRESH.put(key, now + period);
                fillBoard(level, faction, center, key, now, slots);
            }
        }
    }

    /** Tops one board up to {@code slots} offers. @return whether the board changed */
    private static boolean fillBoard(ServerLevel level, VillageFaction faction, BlockPos center,
            long key, long now, int slots) {
        // Sample nearby monsters whatever else happens below.
        VillageSituation.sampleMonsters(level, center, key);

        boolean changed = dropExpiredOffers(level, key, now);

        List<Contract> offers = ContractData.board(key);
        // If the board is larger than the configured size, free is negative and the board counts
        // as full. Nothing is removed to make room.
        int free = slots - offers.size();
        if (free <= 0) {
            if (changed) pushBoard(level, key, center);
            return changed;
        }

        VillageSituation ctx = VillageSituation.read(level, faction, center);
        Set<ContractType> present = EnumSet.noneOf(ContractType.class);
        for (Contract c : offers) present.add(c.type);

        List<Contract> fresh = ContractGenerator.generate(level, ctx, present, free);
        // Offers the faction cannot cover are dropped after generation, so fewer than free may be
        // posted, or none.
        fresh = affordable(level, faction.id, offers, fresh);

        if (!fresh.isEmpty()) {
            offers.addAll(fresh);
            ContractData.markDirty(level);
            changed = true;
        }
        if (changed) pushBoard(level, key, center);
        return changed;
    }

    /** What the Noble said when the player asked. Only {@link #POSTED} means the board grew. */
    public enum LookResult { POSTED, NOTHING_TO_OFFER, TOO_SOON }

    /**
     * The player asked the Noble for work. Fills the free slots of that village's board right
     * away, subject to a per-village cooldown. Only ever adds into free slots.
     */
    public static LookResult lookForWork(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (level == null || faction == null || center == null) return LookResult.NOTHING_TO_OFFER;

        long key = VillageFaction.centerKey(center);
        long now = level.m_46467_();

        Long ready = ContractData.NEXT_MANUAL.get(key);
        if (ready != null && now < ready) return LookResult.TOO_SOON;
        // The cooldown starts before the fill, so a NOTHING_TO_OFFER answer also uses it up.
        // NEXT_REFRESH is left as it is.
        ContractData.NEXT_MANUAL.put(key, now + VRConfig.COMMON.CONTRACT_MANUAL_REFRESH_COOLDOWN.get());

        // The outcome is read off the board size before and after the fill.
        int slots = VRConfig.COMMON.CONTRACT_BOARD_SIZE.get();
        int before = ContractData.board(key).size();

        fillBoard(level, faction, center, key, now, slots);

        // This compares net size. If two offers expire and one is posted, 3 before and 2 after
        // reads as NOTHING_TO_OFFER.
        return ContractData.board(key).size() > before ? LookResult.POSTED : LookResult.NOTHING_TO_OFFER;
    }

    /**
     * The Noble cannot offer a purse he cannot cover. Counts what this board has already
     * promised against the faction's budget; minting factions are not limited.
     */
    private static List<Contract> affordable(ServerLevel level, String factionId,
                                             List<Contract> posted, List<Contract> fresh) {
        if (fresh.isEmpty() || ContractPay.mints(factionId)) return fresh;
        int purse = ContractPay.budget(level, factionId);
        // Rewards already on this board count as promised. For example, a budget of 30 with offers
        // worth 12 and 10 leaves 8.
        for (Contract c : posted) purse -= c.rewardEmeralds;
        if (purse <= 0) return List.of();

        List<Contract> out = new ArrayList<>();
        for (Contract c : fresh) {
            // Greedy in generator order: an offer too large is skipped, but later cheaper ones can
            // still fit. With 10 left and rewards 8, 5, 2, the 8 and the 2 are kept.
            if (c.rewardEmeralds > purse) continue;
            purse -= c.rewardEmeralds;
            out.add(c);
        }
        return out;
    }

    private static boolean dropExpiredOffers(ServerLevel level, long centerKey, long now) {
        List<Contract> offers = ContractData.BOARD.get(centerKey);
        if (offers == null || offers.isEmpty()) return false;
        // The bound is inclusive, so an offer is gone on the very tick of offerExpiresAt.
        if (offers.removeIf(c -> now >= c.offerExpiresAt)) {
            ContractData.markDirty(level);
            return true;
        }
        return false;
    }

    /** Sends the board to players near the center who stand close to a Noble of that settlement. */
    private static void pushBoard(ServerLevel level, long centerKey, BlockPos center) {
        try {
            for (ServerPlayer p : level.m_6907_()) {
                // This is compared with the radius squared, 96 * 96 = 9216.
                if (p.m_20183_().m_123331_(center) > PUSH_RADIUS * PUSH_RADIUS) continue;

                VillagerNobleEntity noble = null;
                double best = Double.MAX_VALUE;
                AABB box = p.m_20191_().m_82400_(NOBLE_RADIUS);
                for (VillagerNobleEntity n : level.m_45976_(VillagerNobleEntity.class, box)) {
                    NobleVillage v = NobleVillage.of(level, n);
                    // Nobles in range that belong to another settlement are ignored.
                    if (v == null || v.centerKey() != centerKey) continue;
                    double d = n.m_20280_(p);
                    // Only the nearest matching Noble is used, so each player gets at most one
                    // send.
                    if (d < best) { best = d; noble = n; }
                }
                if (noble != null) S2CContractData.send(level, p, noble, false);
            }
        } catch (Throwable ignored) {}
    }

    // -------------------------------------------------------------------------
    // Objectives that resolve themselves
    // -------------------------------------------------------------------------

    /** Night Watch counts the time its holder spends near the village at night. */
    private static void advanceTimedObjectives(ServerLevel level) {
        if (ContractData.ACTIVE.isEmpty()) return;
        boolean night = level.m_46462_();
        int required = VRConfig.COMMON.CONTRACT_NIGHT_WATCH_TICKS.get();
        double radius = VRConfig.COMMON.CONTRACT_WATCH_RADIUS.get();
        double radiusSq = radius * radius;

        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            // The player may be offline and this may be null. By day the watch still resolves, and
            // complete only skips the message.
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(e.getKey());
            for (Contract c : e.getValue()) {
                if (c.type != ContractType.NIGHT_WATCH || c.isComplete()) continue;
                // By day, a watch that ran long enough completes; otherwise it starts over.
                if (!night) {
                    // A watch that falls short is reset at daybreak, so the time must be served
                    // within a single night.
                    if (c.counter >= required) complete(level, player, c);
                    else if (c.counter > 0) { c.counter = 0; ContractData.markDirty(level); }
                    continue;
                }
                // An absent player earns nothing but is not reset while it is still night.
                if (player == null || player.m_9236_() != level) continue;
                BlockPos center = centerOf(c);
                if (center == null || center.m_123331_(player.m_20183_()) > radiusSq) continue;
                // Each pass credits one full interval, which matches the cadence of tick. With
                // 2400 required, that is 24 passes in range.
                c.counter += INTERVAL_TICKS;
                if (c.counter >= required) complete(level, player, c);
                ContractData.markDirty(level);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    private static void expireAccepted(ServerLevel level, long now) {
        if (ContractData.ACTIVE.isEmpty()) return;
        // Empty player entries are removed only after the loop, so ACTIVE is not changed while it
        // is being iterated.
        List<UUID> emptied = new ArrayList<>();
        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            Iterator<Contract> it = e.getValue().iterator();
            boolean changed = false;
            while (it.hasNext()) {
                Contract c = it.next();
                // Completed contracts never lapse here, even after their deadline.
                if (c.isComplete() || now < c.deadline) continue;
                it.remove();
                changed = true;

                // A lapsed hunt goes back on the board.
                if (c.type == ContractType.HUNT) repost(level, c, now);

                ServerPlayer p = level.m_7654_().m_6846_().m_11259_(e.getKey());
                if (p != null) p.m_213846_(ContractManager.line(ChatFormatting.RED,
                        "Contract expired: " + c.title() + " (" + Contract.factionDisplay(level, c.factionId) + ")."));
            }
            if (changed) {
                ContractData.markDirty(level);
                if (e.getValue().isEmpty()) emptied.add(e.getKey());
            }
        }
        for (UUID id : emptied) ContractData.ACTIVE.remove(id);
    }

    private static void repost(ServerLevel level, Contract old, long now) {
        // A hunt without a target is not reposted.
        if (old.targetPlayer == null) return;
        long lifetime = VRConfig.COMMON.BOUNTY_LIFETIME_TICKS.get();
        Contract fresh = new Contract(UUID.randomUUID(), old.type, old.factionId, old.centerKey,
                old.targetFactionId, old.resKey, old.goal, old.rewardEmeralds, old.rewardRep,
                now + lifetime);
        fresh.targetPlayer = old.targetPlayer;
        fresh.targetPlayerName = old.targetPlayerName;
        // Nothing is marked dirty here; expireAccepted does that for the same change.
        ContractData.board(old.centerKey).add(fresh);
    }

    /** Mark a contract done and say so. Payment is a separate, explicit step. */
    public static void complete(ServerLevel level, ServerPlayer player, Contract c) {
        // Calling it again does nothing and sends no second message.
        if (c.isComplete()) return;
        // Completion is only progress equal to goal. No emeralds move here.
        c.progress = c.goal;
        ContractData.markDirty(level);
        if (player != null) player.m_213846_(ContractManager.line(ChatFormatting.GREEN,
                "Contract complete: " + c.title() + ". Return to the Noble of "
                        + Contract.factionDisplay(level, c.factionId) + " to collect."));
    }

    /** Advance an accepted contract and complete it when the goal is met. */
    public static void advance(ServerLevel level, ServerPlayer player, Contract c, int by) {
        if (c.isComplete() || by <= 0) return;
        // Progress is clamped to goal. For example, goal 10, progress 8 and by 5 gives 10, which
        // completes the contract.
        int next = Math.min(c.goal, c.progress + by);
        if (next >= c.goal) complete(level, player, c);
        else {
            c.progress = next;
            ContractData.markDirty(level);
        }
    }

    /** The settlement center a contract is bound to, or null if its faction or center is gone. */
    public static BlockPos centerOf(Contract c) {
        if (c == null) return null;
        VillageFaction faction = VillageFactionManager.getFaction(c.factionId);
        if (faction == null) return null;
        return centerForKey(faction, c.centerKey);
    }

    /** Which of a faction's centers is {@code key}. Null once that settlement is gone. */
    public static BlockPos centerForKey(VillageFaction faction, long key) {
        if (faction == null) return null;
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (c != null && VillageFaction.centerKey(c) == key) return c;
        }
        return null;
    }

    /** One line of contract chat, prefixed with a gold "[Contract]" tag. */
    public static MutableComponent line(ChatFormatting color, String text) {
        return Component.m_237113_("[Contract] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(text).m_130940_(color));
    }
}
