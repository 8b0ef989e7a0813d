package com.example.villagerecruits.armory.auto;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * A per-faction ceiling on how many times an NPC may be <em>replaced</em> (not
 * merely topped up) within one window of game ticks.
 *
 * <p>The ceiling is {@code AUTO_REARM_PER_PASS} (at least 1) per 200-tick window,
 * so replacements are spread across several windows instead of all at once.
 * Counts are kept in memory only.</p>
 */
public final class RearmBudget {

    private RearmBudget() {}

    private static final long WINDOW_TICKS = 200L;

    /** One faction's grant count for the window it was last touched in. A stale
     *  window is treated as a fresh one on the next admission. */
    private record Bucket(long windowStart, int used) {}

    private static final Map<String, Bucket> BUCKETS = new HashMap<>();

    /**
     * Ask to replace one NPC's kit on behalf of {@code f}. Returns true while the
     * faction's window still has headroom (and records the grant); false once it
     * is spent.
     *
     * <p>Factions that are not AI village factions, and missing arguments, are
     * always allowed.</p>
     */
    public static boolean tryReplace(ServerLevel level, VillageFaction f) {
        if (level == null || f == null || f.id == null) return true;
        if (!VillageFactionManager.isAiVillageFaction(f.id)) return true;

        // The cap is read on every call, so a config change applies at once. The floor means a
        // value of 0 or below still allows one replacement per window.
        int cap = Math.max(1, VRConfig.COMMON.AUTO_REARM_PER_PASS.get());
        long t = level.m_46467_();
        // The window start is the tick rounded down to a multiple of 200, so tick 1234 falls in
        // the window starting at 1200.
        long window = t - (t % WINDOW_TICKS);

        Bucket b = BUCKETS.get(f.id);
        // Only the latest window is kept per faction. A bucket from an older window is
        // overwritten, not carried over.
        if (b == null || b.windowStart() != window) {
            // A fresh window, or this faction's first grant.
            BUCKETS.put(f.id, new Bucket(window, 1));
            return true;
        }
        // A refusal leaves the bucket unchanged.
        if (b.used() >= cap) return false;
        BUCKETS.put(f.id, new Bucket(window, b.used() + 1));
        return true;
    }

    /** Forget all buckets. */
    public static void reset() { BUCKETS.clear(); }
}
