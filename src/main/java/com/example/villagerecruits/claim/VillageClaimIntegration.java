package com.example.villagerecruits.claim;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.world.RecruitsClaim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Reads the land claims of the Recruits mod for the village factions: a claim
 * belongs to the faction whose id is the string id of the claim's owner
 * faction, and stands for one village center (the middle of its center chunk).
 */
public final class VillageClaimIntegration {

    private VillageClaimIntegration() {}

    // ---------------------------------------------------------------- per faction

    /**
     * The centers of the claims owned by {@code factionId}: the middle block of
     * each claim's center chunk (at y 64). Empty when Recruits holds no claims.
     */
    public static List<BlockPos> getCentersForFaction(ServerLevel level, String factionId) {
        List<BlockPos> out = new ArrayList<>();
        if (factionId == null || ClaimEvents.recruitsClaimManager == null) return out;
        for (RecruitsClaim claim : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            if (claim == null || claim.getOwnerFaction() == null || claim.getCenter() == null) continue;
            if (!factionId.equals(claim.getOwnerFaction().getStringID())) continue;
            ChunkPos c = claim.getCenter();
            out.add(new BlockPos(c.f_45578_ * 16 + 8, 64, c.f_45579_ * 16 + 8));
        }
        return out;
    }

    /** How many claimed village centers {@code factionId} holds. */
    public static int countCentersForFaction(ServerLevel level, String factionId) {
        return getCentersForFaction(level, factionId).size();
    }

    /** True when {@code factionId} holds at least one claim. */
    public static boolean hasClaim(ServerLevel level, String factionId) {
        return !getCentersForFaction(level, factionId).isEmpty();
    }

    // ---------------------------------------------------------------- by position

    /** The faction whose claim covers the chunk of {@code pos}, or null. */
    public static String getFactionIdAt(ServerLevel level, BlockPos pos) {
        return claimedChunkOwners(level).get(VillageFaction.centerKey(pos));
    }

    /** Claimed chunk -> owning faction id, keyed like {@link VillageFaction#centerKey}. */
    public static Map<Long, String> claimedChunkOwners(ServerLevel level) {
        Map<Long, String> out = new HashMap<>();
        if (ClaimEvents.recruitsClaimManager == null) return out;
        for (RecruitsClaim claim : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            if (claim == null || claim.getOwnerFaction() == null || claim.getCenter() == null) continue;
            ChunkPos c = claim.getCenter();
            out.put(VillageFaction.centerKey(new BlockPos(c.f_45578_ * 16, 64, c.f_45579_ * 16)), claim.getOwnerFaction().getStringID());
        }
        return out;
    }

    /** Whether a claim whose owner passes {@code owner} has its centre within {@code radius} blocks (flat) of {@code pos}. */
    public static boolean claimWithin(ServerLevel level, BlockPos pos, double radius, java.util.function.Predicate<String> owner) {
        if (ClaimEvents.recruitsClaimManager == null || pos == null) return false;
        for (RecruitsClaim claim : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            if (claim == null || claim.getOwnerFaction() == null || claim.getCenter() == null) continue;
            double dx = claim.getCenter().f_45578_ * 16 + 8 - pos.m_123341_(), dz = claim.getCenter().f_45579_ * 16 + 8 - pos.m_123343_();
            if (dx * dx + dz * dz <= radius * radius && owner.test(claim.getOwnerFaction().getStringID())) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- all factions

    /** Every village center that stands in a claim, with the id of the faction holding that claim. */
    public static Map<BlockPos, String> getAllCentersWithFactions(ServerLevel level) {
        Map<BlockPos, String> out = new HashMap<>();
        Map<Long, String> owners = claimedChunkOwners(level);
        if (owners.isEmpty()) return out;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                String owner = c == null ? null : owners.get(VillageFaction.centerKey(c));
                if (owner != null) out.put(c, owner);
            }
        }
        return out;
    }
}
