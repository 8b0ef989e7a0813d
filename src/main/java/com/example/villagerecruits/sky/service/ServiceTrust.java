package com.example.villagerecruits.sky.service;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.contracts.FactionReputation;
import com.example.villagerecruits.contracts.RepReason;
import com.example.villagerecruits.data.ServiceStationSaveData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The ledger of who it is safe to land with.
 *
 * <p>Two grudges are kept:</p>
 * <ul>
 *   <li>{@link #BLACKLIST}: a robbed faction's aircraft no longer put down at
 *       the pad where it was robbed.</li>
 *   <li>{@link #ROBBERIES}: after enough robberies of a faction, that faction
 *       no longer uses any station the robber owns.</li>
 * </ul>
 *
 * <p>Both ledgers are persisted through {@link ServiceStationSaveData}.</p>
 */
public final class ServiceTrust {
    private ServiceTrust() { }

    /** faction robbed -> pads its aircraft will no longer land at. */
    public static final Map<String, Set<BlockPos>> BLACKLIST = new HashMap<>();

    /** robber (uuid) -> faction robbed -> robberies of it. */
    public static final Map<UUID, Map<String, Integer>> ROBBERIES = new HashMap<>();

    /** Wipe both ledgers. */
    public static void reset() {
        BLACKLIST.clear();
        ROBBERIES.clear();
    }

    // ── queries ────────────────────────────────────────────────────────────

    public static boolean stationBlacklisted(String factionId, BlockPos pad) {
        if (factionId == null || pad == null) return false;
        Set<BlockPos> s = BLACKLIST.get(factionId);
        // Lookups use the same pad.m_7949_() form that recordRobbery and forgetStation store and
        // remove with, so a queried pad matches a stored one.
        return s != null && s.contains(pad.m_7949_());
    }

    public static int robberies(UUID playerId, String factionId) {
        if (playerId == null || factionId == null) return 0;
        Map<String, Integer> mine = ROBBERIES.get(playerId);
        if (mine == null) return 0;
        Integer n = mine.get(factionId);
        return n == null ? 0 : n;
    }

    public static boolean distrusted(UUID playerId, String factionId) {
        int after = VRConfig.COMMON.SKY_SERVICE_DISTRUST_AFTER.get();
        // A setting of zero or below turns distrust off, however many robberies are on record.
        if (after <= 0) return false;
        return robberies(playerId, factionId) >= after;
    }

    // ── recording ──────────────────────────────────────────────────────────

    /**
     * Records a robbery of a {@code victimFactionId} convoy by {@code robber}
     * at {@code pad}, and tells the robber what it has cost them.
     */
    public static void recordRobbery(ServerLevel level, String victimFactionId,
                                     ServerPlayer robber, BlockPos pad) {
        if (level == null || victimFactionId == null || robber == null || pad == null) return;
        // The saved ledgers are loaded before they are added to.
        ServiceStationSaveData.ensureLoaded(level);

        BLACKLIST.computeIfAbsent(victimFactionId, k -> new HashSet<>())
                .add(pad.m_7949_());

        // The count is read before the put, so a player's first robbery of a faction stores 1.
        // This total also drives the message below.
        int now = robberies(robber.m_20148_(), victimFactionId) + 1;
        ROBBERIES.computeIfAbsent(robber.m_20148_(), k -> new HashMap<>())
                .put(victimFactionId, now);
        ServiceStationSaveData.markDirty(level);

        int loss = VRConfig.COMMON.SKY_SERVICE_ROBBERY_REP_LOSS.get();
        if (loss > 0) {
            FactionReputation.add(level, robber.m_20148_(), victimFactionId,
                    -loss, RepReason.CONVOY_ROBBED);
        }

        int after = VRConfig.COMMON.SKY_SERVICE_DISTRUST_AFTER.get();
        // The message has three forms. With after at zero or below, no count is shown. Below the
        // threshold, for example now 2 and after 3, it reads "(2/3 ...)" in yellow. At or above
        // the threshold it warns about every station the player owns, in red.
        robber.m_213846_(Component.m_237113_(
                "You robbed a " + victimFactionId + " convoy. Its aircraft will not put down at "
                        + pad.m_123344_() + " again."
                        + (after > 0 && now >= after
                                ? " " + victimFactionId + " will no longer use ANY station you own."
                                : after > 0 ? " (" + now + "/" + after
                                        + " before they stop dealing with you)" : ""))
                .m_130940_(now >= after && after > 0
                        ? ChatFormatting.RED
                        : ChatFormatting.YELLOW));
    }

    /** Clears a player's robberies of a faction and lifts that faction's bars at the player's stations. */
    public static void forgive(ServerLevel level, UUID playerId, String factionId) {
        if (level == null || playerId == null || factionId == null) return;
        ServiceStationSaveData.ensureLoaded(level);
        Map<String, Integer> mine = ROBBERIES.get(playerId);
        if (mine != null) {
            mine.remove(factionId);
            if (mine.isEmpty()) ROBBERIES.remove(playerId);
        }
        // also lift the targeted bars at their stations
        Set<BlockPos> banned = BLACKLIST.get(factionId);
        if (banned != null) {
            // Only bars at pads whose station belongs to this player are lifted. Bars at other
            // owners' pads, and at pads with no station, stay.
            banned.removeIf(pad -> {
                ServiceStation st = ServiceStations.at(pad);
                return st != null && playerId.equals(st.owner);
            });
            // Emptied sets are dropped so no empty faction entries are saved.
            if (banned.isEmpty()) BLACKLIST.remove(factionId);
        }
        ServiceStationSaveData.markDirty(level);
    }

    /** Drops every record concerning a faction. */
    public static void forgetFaction(ServerLevel level, String factionId) {
        if (factionId == null) return;
        boolean changed = BLACKLIST.remove(factionId) != null;
        for (Map<String, Integer> mine : ROBBERIES.values()) {
            if (mine.remove(factionId) != null) changed = true;
        }
        // drop emptied robber maps so the save does not accumulate husks
        ROBBERIES.entrySet().removeIf(e -> e.getValue().isEmpty());
        // The save is marked dirty only if something was actually removed.
        if (changed) ServiceStationSaveData.markDirty(level);
    }

    /** A station was deleted: its pad-keyed entries are now meaningless. */
    public static void forgetStation(ServerLevel level, BlockPos pad) {
        if (pad == null) return;
        boolean changed = false;
        // A pad may be barred by several factions, so every faction's set is searched. Sets left
        // empty are dropped afterwards.
        for (Set<BlockPos> s : BLACKLIST.values()) {
            if (s.remove(pad.m_7949_())) changed = true;
        }
        BLACKLIST.entrySet().removeIf(e -> e.getValue().isEmpty());
        if (changed) ServiceStationSaveData.markDirty(level);
    }

}
