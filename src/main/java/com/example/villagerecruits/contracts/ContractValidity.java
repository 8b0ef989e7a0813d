package com.example.villagerecruits.contracts;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps boards and accepted contracts consistent with who owns which settlement and which
 * targets still exist.
 */
public final class ContractValidity {

    private ContractValidity() {}

    /** centerKey -> owning faction, from faction centers and claimed chunks. */
    private static Map<Long, String> owners(ServerLevel level) {
        // If two factions share a center key, the one iterated later wins.
        Map<Long, String> map = new HashMap<>();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f == null || f.id == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c != null) map.put(VillageFaction.centerKey(c), f.id);
            }
        }
        // Claimed chunk owners override center ownership.
        map.putAll(VillageClaimIntegration.claimedChunkOwners(level));
        return map;
    }

    /**
     * Drops offers that no longer mean anything and voids accepted work the world has buried.
     * Only marks data dirty when it finds something.
     */
    public static void sweep(ServerLevel level) {
        // With nothing to check, building the owner map is skipped.
        if (ContractData.BOARD.isEmpty() && ContractData.ACTIVE.isEmpty()) return;

        Map<Long, String> owners = owners(level);
        // These are factions holding at least one center or claimed chunk. Bounty targets are
        // judged against this set.
        Set<String> landed = new HashSet<>(owners.values());

        sweepBoards(level, owners, landed);
        sweepAccepted(level, owners, landed);
    }

    // -------------------------------------------------------------------------
    // Boards
    // -------------------------------------------------------------------------

    private static void sweepBoards(ServerLevel level, Map<Long, String> owners,
                                    Set<String> landed) {
        if (ContractData.BOARD.isEmpty()) return;
        boolean changed = false;

        Iterator<Map.Entry<Long, List<Contract>>> boards =
                ContractData.BOARD.entrySet().iterator();
        while (boards.hasNext()) {
            Map.Entry<Long, List<Contract>> e = boards.next();
            List<Contract> offers = e.getValue();
            if (offers == null || offers.isEmpty()) continue;

            long key = e.getKey();
            String owner = owners.get(key);

            // Nobody owns the center any more; drop the board once its faction is gone too.
            if (owner == null) {
                // This is judged by the first offer's faction only. An unowned board whose faction
                // still exists is kept as it is.
                if (VillageFactionManager.getFaction(offers.get(0).factionId) == null) {
                    boards.remove();
                    // The refresh time is forgotten so a center that reappears fills at once.
                    ContractData.NEXT_REFRESH.remove(key);
                    changed = true;
                }
                continue;
            }

            // This also drops offers from other factions, such as after a claimed chunk overrides
            // the center's faction.
            if (offers.removeIf(c -> !owner.equals(c.factionId) || !offerStillMeans(c, owner, landed))) {
                changed = true;
                // An emptied board refills on the next pass.
                if (offers.isEmpty()) ContractData.NEXT_REFRESH.remove(key);
            }
        }

        if (changed) ContractData.markDirty(level);
    }

    /** Whether an unaccepted offer still names a real, living target. */
    private static boolean offerStillMeans(Contract c, String owner, Set<String> landed) {
        return switch (c.type) {
            case BOUNTY -> bountyTargetLives(c.targetFactionId, owner, landed);
            case HUNT -> stillWanted(c.targetPlayer, owner);
            default -> true;
        };
    }

    /**
     * A bounty stays alive while the faction it names is another faction that still holds land
     * and, when diplomacy data is available, is an enemy of the owner.
     */
    private static boolean bountyTargetLives(String targetId, String owner,
                                             Set<String> landed) {
        if (targetId == null || targetId.isEmpty()) return false;
        if (targetId.equals(owner)) return false;
        // The target faction holds no land any more.
        if (!landed.contains(targetId)) return false;

        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (diplo == null) return true;   // no diplomacy data: keep the offer
        return diplo.getRelation(owner, targetId)
                == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY;
    }

    /** A hunt stands while the target's reputation with the faction is at or below the bounty threshold. */
    private static boolean stillWanted(UUID target, String owner) {
        if (target == null) return false;
        // The threshold is inclusive. With a threshold of -50, a reputation of -50 is still wanted
        // and -49 is not.
        return FactionReputation.get(target, owner)
                <= VRConfig.COMMON.BOUNTY_BELOW.get();
    }

    // -------------------------------------------------------------------------
    // Accepted work
    // -------------------------------------------------------------------------

    private static void sweepAccepted(ServerLevel level, Map<Long, String> owners,
                                      Set<String> landed) {
        if (ContractData.ACTIVE.isEmpty()) return;

        // Collect first, then drop, so the maps are not changed while iterating.
        record Void_(UUID player, Contract contract, String reason) {}
        List<Void_> voided = new ArrayList<>();

        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            for (Contract c : e.getValue()) {
                // Only the first failing check is reported. The order of checks in deadReason
                // decides the message.
                String reason = deadReason(c, owners, landed, e.getKey());
                if (reason != null) voided.add(new Void_(e.getKey(), c, reason));
            }
        }
        if (voided.isEmpty()) return;

        for (Void_ v : voided) {
            ContractData.dropActive(level, v.player(), v.contract());
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(v.player());
            if (p != null) p.m_213846_(ContractManager.line(ChatFormatting.YELLOW,
                    "Contract void: " + v.contract().title() + " - " + v.reason()));
        }
    }

    /** Returns why this contract stands on nothing, or null if it still does. */
    private static String deadReason(Contract c, Map<Long, String> owners,
                                     Set<String> landed, UUID holder) {
        if (VillageFactionManager.getFaction(c.factionId) == null) {
            return "the faction that hired you no longer exists.";
        }

        // The settlement now belongs to another faction.
        String owner = owners.get(c.centerKey);
        // A center with no recorded owner does not void the contract; only a different owner does.
        if (owner != null && !owner.equals(c.factionId)) {
            return "the village that hired you has changed hands.";
        }

        // Unlike offers, an accepted bounty only needs its target to hold land. The diplomacy
        // relation is not checked.
        if (c.type == ContractType.BOUNTY
                && (c.targetFactionId == null || !landed.contains(c.targetFactionId))) {
            return "the faction you were sent against has been destroyed.";
        }
        if (c.type == ContractType.HUNT && !stillWanted(c.targetPlayer, c.factionId)) {
            return "the bounty has been withdrawn.";
        }

        // A player cannot hold the hunt on themselves.
        if (c.type == ContractType.HUNT && holder.equals(c.targetPlayer)) {
            return "you cannot be paid for your own head.";
        }

        return null;
    }

    /**
     * Called when a settlement's owner changes. Clears that center's board and voids the
     * accepted contracts the old owner issued there.
     */
    public static void onCenterConquered(ServerLevel level, BlockPos center, String oldOwner) {
        if (level == null || center == null) return;
        // This can be called outside tick, so the data is loaded before the maps are touched.
        ContractData.ensureLoaded(level);

        long key = VillageFaction.centerKey(center);
        boolean changed = false;

        // Clear the old owner's board and let it refresh on the next pass.
        List<Contract> offers = ContractData.BOARD.get(key);
        // The list is emptied, not removed from BOARD.
        if (offers != null && !offers.isEmpty()) { offers.clear(); changed = true; }
        // Without a refresh time, the next tick refills this board for the new owner.
        ContractData.NEXT_REFRESH.remove(key);

        record Void_(UUID player, Contract contract) {}
        List<Void_> voided = new ArrayList<>();
        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            for (Contract c : e.getValue()) {
                // Only the old owner's contracts at this center are voided. A null oldOwner voids
                // none.
                if (c.centerKey == key && c.factionId != null && c.factionId.equals(oldOwner)) {
                    voided.add(new Void_(e.getKey(), c));
                }
            }
        }
        for (Void_ v : voided) {
            ContractData.dropActive(level, v.player(), v.contract());
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(v.player());
            if (p != null) p.m_213846_(ContractManager.line(ChatFormatting.YELLOW,
                    "Contract void: " + v.contract().title() + " - the village that hired you has fallen."));
            changed = true;
        }

        if (changed) ContractData.markDirty(level);
    }
}
