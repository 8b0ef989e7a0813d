package com.example.villagerecruits.technology;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The research request a faction member has put to the leader, one standing request per
 * faction, answered with {@code /vrresearch approve|deny}. Not persisted.
 */
public final class ResearchRequests {

    private ResearchRequests() {}

    /** A member's request: which technology, and who asked. */
    public record Request(Technology tech, UUID requester) {}

    private static final Map<String, Request> BY_FACTION = new ConcurrentHashMap<>();

    /** The standing request of {@code factionId}, or null. */
    public static Request get(String factionId) {
        return factionId == null ? null : BY_FACTION.get(factionId);
    }

    /** Files {@code request} as the faction's standing request; false when one is already waiting. */
    public static boolean put(String factionId, Request request) {
        return factionId != null && BY_FACTION.putIfAbsent(factionId, request) == null;
    }

    /** Remove and return the standing request of {@code factionId}, or null. */
    public static Request take(String factionId) {
        return factionId == null ? null : BY_FACTION.remove(factionId);
    }
}
