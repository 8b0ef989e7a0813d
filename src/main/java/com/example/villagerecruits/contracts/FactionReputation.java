package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Each player's standing with each faction, from -100 to 100, and its ledger:
 * what every change came from. A player faction keeps none while
 * {@code playerFactionReputation} is off. Every change is told to
 * {@link BountyManager#onReputationChanged}. Persisted with the contracts.
 */
public final class FactionReputation {

    private FactionReputation() {}

    public static final int MIN = -100;
    public static final int MAX = 100;

    /** player -> faction -> standing. */
    public static final Map<UUID, Map<String, Integer>> STANDING = new HashMap<>();
    /** player -> faction -> reason -> the sum it added. */
    public static final Map<UUID, Map<String, Map<RepReason, Integer>>> LEDGER = new HashMap<>();

    public static void reset() {
        STANDING.clear();
        LEDGER.clear();
    }

    // ---- reading

    public static int get(UUID player, String factionId) {
        if (!kept(factionId)) return 0;
        return STANDING.getOrDefault(player, Map.of()).getOrDefault(factionId, 0);
    }

    /** At or below the bounty line: the faction wants him. */
    public static boolean isBarred(UUID player, String factionId) {
        return get(player, factionId) <= VRConfig.COMMON.BOUNTY_BELOW.get();
    }

    /** Every faction that holds an opinion of the player, by id. */
    public static Map<String, Integer> allFor(UUID player) {
        Map<String, Integer> out = new TreeMap<>();
        STANDING.getOrDefault(player, Map.of()).forEach((f, v) -> { if (kept(f)) out.put(f, v); });
        return out;
    }

    public static Map<RepReason, Integer> ledgerFor(UUID player, String factionId) {
        Map<RepReason, Integer> out = new EnumMap<>(RepReason.class);
        out.putAll(LEDGER.getOrDefault(player, Map.of()).getOrDefault(factionId, Map.of()));
        return out;
    }

    // ---- changing

    public static void add(ServerLevel level, UUID player, String factionId, int delta, RepReason reason) {
        ContractData.ensureLoaded(level);
        change(level, player, factionId, get(player, factionId) + delta, reason);
    }

    /** An operator's ruling. @return the standing stored */
    public static int set(ServerLevel level, UUID player, String factionId, int value) {
        return change(level, player, factionId, value, RepReason.SET_BY_OPERATOR);
    }

    /** Clears a negative standing to 0. @return how many bounties on him were withdrawn */
    public static int pardon(ServerLevel level, UUID player, String factionId) {
        int withdrawn = BountyManager.withdraw(level, factionId, player);
        change(level, player, factionId, 0, RepReason.PARDONED);
        return withdrawn;
    }

    private static int change(ServerLevel level, UUID player, String factionId, int value, RepReason reason) {
        if (player == null || factionId == null || !kept(factionId)) return 0;
        ContractData.ensureLoaded(level);
        int before = get(player, factionId);
        int after = Math.max(MIN, Math.min(MAX, value));
        STANDING.computeIfAbsent(player, k -> new HashMap<>()).put(factionId, after);
        if (after != before) {
            LEDGER.computeIfAbsent(player, k -> new HashMap<>())
                    .computeIfAbsent(factionId, k -> new EnumMap<>(RepReason.class))
                    .merge(reason, after - before, Integer::sum);
        }
        ContractData.markDirty(level);
        BountyManager.onReputationChanged(level, player, factionId, before, after);
        return after;
    }

    /** A player faction keeps a standing only while playerFactionReputation is on. */
    private static boolean kept(String factionId) {
        return VillageFactionManager.isAiVillageFaction(factionId) || VRConfig.COMMON.PLAYER_FACTION_REPUTATION.get();
    }
}
