/*
 * Appends a one-line text record for each chunk hold that villages take, renew or release, stamped
 * with the level's game time. Each call does nothing unless the shared recording flag is set. All
 * levels add to one static list.
 */
package com.example.villagerecruits.profiler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/** Records, while a recording runs, the chunk holds villages take, renew and release. */
public final class VillageLoadTracker {

    private VillageLoadTracker() {}

    private static boolean recording;
    private static final List<String> EVENTS = new ArrayList<>();

    public static boolean isRecording() { return recording; }

    public static void onHoldAcquired(ServerLevel level, ChunkPos cp, String reason, long durationTicks) {
        // A line reads: game time, "hold", the chunk position, the duration in ticks, then the
        // reason in brackets.
        if (recording) EVENTS.add(level.m_46467_() + " hold " + cp + " for " + durationTicks + " (" + reason + ")");
    }

    public static void onHoldRenewed(ServerLevel level, ChunkPos cp, String reason, String prevReason, long heldFor, long sinceRenew) {
        // The line shows the old reason and the new one, plus how long the chunk has been held.
        if (recording) EVENTS.add(level.m_46467_() + " renew " + cp + " (" + prevReason + " -> " + reason + ") held " + heldFor);
    }

    public static void onHoldReleased(ServerLevel level, ChunkPos cp, String reason, long heldFor) {
        if (recording) EVENTS.add(level.m_46467_() + " release " + cp + " (" + reason + ") after " + heldFor);
    }
}
