package com.example.villagerecruits.intel;

import java.util.HashMap;
import java.util.Map;

/**
 * Each faction's intelligence on foreign centres, by centre key.
 */
public final class IntelData {

    private IntelData() {}

    private static final Map<String, Map<Long, IntelRecord>> BY_FACTION = new HashMap<>();

    /** The faction's records, by centre key; empty when it has none. */
    public static Map<Long, IntelRecord> allFor(String factionId) {
        Map<Long, IntelRecord> m = BY_FACTION.get(factionId);
        return m == null ? Map.of() : m;
    }
}
