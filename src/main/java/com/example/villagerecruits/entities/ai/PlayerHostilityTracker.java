package com.example.villagerecruits.entities.ai;

import com.example.villagerecruits.config.VRConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Players a faction holds hostile for a while (having fought against it), read by
 * {@link FactionTargeting#isEnemy}. A mark lasts {@code SIDE_COMMITMENT_TIMEOUT_TICKS} from its
 * last renewal.
 */
public final class PlayerHostilityTracker {

    private PlayerHostilityTracker() {}

    /** Faction id -> player -> game time of the last mark. */
    private static final Map<String, Map<UUID, Long>> MARKS = new HashMap<>();

    // ---------------------------------------------------------------- marks

    /** Marks {@code player} hostile to {@code factionId} as of {@code now}. */
    public static void markHostile(String factionId, UUID player, long now) {
        if (factionId == null || factionId.isEmpty() || player == null) return;
        MARKS.computeIfAbsent(factionId, k -> new HashMap<>()).put(player, now);
    }

    /** True while {@code player}'s mark with {@code factionId} is younger than the timeout. */
    public static boolean isHostile(String factionId, UUID player, long now) {
        Map<UUID, Long> marks = factionId == null ? null : MARKS.get(factionId);
        Long at = marks == null ? null : marks.get(player);
        return at != null && now >= at && now - at <= VRConfig.COMMON.SIDE_COMMITMENT_TIMEOUT_TICKS.get();
    }

    /** Forgets every mark. */
    public static void reset() {
        MARKS.clear();
    }
}
