package com.example.villagerecruits.fog;

import com.example.villagerecruits.data.FogSaveData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The fog of war's memory: per player, the village centres seen (by centre key), and the centres
 * that already existed when fog began (grandfathered, never reported as new). Persisted by
 * {@link FogSaveData}.
 */
public final class FogData {

    private FogData() {}

    /** Player -> centre key -> last sighting. */
    public static final Map<UUID, Map<Long, VillageSighting>> SIGHTINGS = new HashMap<>();
    /** Centre keys that existed before the first pass. */
    public static final Set<Long> GRANDFATHERED = new HashSet<>();
    /** Whether the existing centres have been grandfathered. */
    public static boolean grandfatherDone;

    // ---------------------------------------------------------------- sightings

    /** Records that {@code player} sees the centre now. */
    public static void see(ServerLevel level, UUID player, long key, BlockPos center, String factionId,
                           int recruits, boolean capital) {
        if (player == null || center == null) return;
        long now = level.m_46467_();
        Map<Long, VillageSighting> mine = SIGHTINGS.computeIfAbsent(player, k -> new HashMap<>());
        VillageSighting s = mine.get(key);
        if (s == null) {
            mine.put(key, new VillageSighting(center, factionId, recruits, capital, now));
        } else {
            s.factionId = factionId;
            s.recruits = recruits;
            s.capital = capital;
            s.lastSeen = now;
        }
        markDirty(level);
    }

    /** The player's last sighting of a centre, or null. */
    public static VillageSighting sighting(UUID player, long key) {
        Map<Long, VillageSighting> mine = SIGHTINGS.get(player);
        return mine == null ? null : mine.get(key);
    }

    /** Flags the fog save for writing. */
    public static void markDirty(ServerLevel level) {
        FogSaveData.get(level).m_77762_();
    }

    /** Forgets everything (the save reloads it). */
    public static void reset() {
        SIGHTINGS.clear();
        GRANDFATHERED.clear();
        grandfatherDone = false;
    }
}
