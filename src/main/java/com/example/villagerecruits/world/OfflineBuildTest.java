package com.example.villagerecruits.world;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Offline build test mode.
 *
 * <p>While on, the build timers are replaced by short fixed values so a settlement's builds can
 * be watched quickly, and every event is logged through {@link #log(ServerLevel, String)} to the
 * listening players' chat and to standard output. {@link #freeMaterials()} waives material costs
 * while the mode is on and free.
 *
 * <p>Callers pass their configured values through the override helpers, so {@link #disable()}
 * restores the configured behaviour and clears all test state.
 */
public final class OfflineBuildTest {
    private OfflineBuildTest() {}

    /** The default build pace while offline. */
    public static final double DEFAULT_SPEED = 0.05;

    /**
     * All test state is static and process-wide, shared by every level, and kept only in memory.
     */
    private static boolean on = false;
    private static double secondsPerBlock = DEFAULT_SPEED;

    /** When true (the default) and the mode is on, building spends no materials. */
    private static boolean free = true;

    /** Players who receive the offline log lines in chat. */
    private static final Set<UUID> LISTENERS = new LinkedHashSet<>();

    public static boolean isOn() { return on; }

    /** Turn the test on; records who to show the chat lines to. */
    public static void enable(ServerPlayer who) {
        on = true;
        // A null player still turns the mode on but adds no listener, so lines then reach standard
        // output only.
        if (who != null) LISTENERS.add(who.m_20148_());
    }

    /** Turn it off; build timers go back to their configured values. Also forgets listeners. */
    public static void disable() { on = false; LISTENERS.clear(); clearIdle(); secondsPerBlock = DEFAULT_SPEED; free = true; }

    /**
     * Same as disable, so pace, the free flag, listeners, idle and census memory all return to
     * defaults.
     */
    public static void reset() { disable(); }

    public static double secondsPerBlock() { return secondsPerBlock; }
    /**
     * Negative paces are stored as 0.
     */
    public static void setSecondsPerBlock(double v) { secondsPerBlock = Math.max(0.0, v); }

    /** True while offline AND free. */
    public static boolean freeMaterials() { return on && free; }
    public static void setFree(boolean v) { free = v; }

    // ---- timer overrides (configured value passes straight through while off) ----

    public static double buildSeconds(double configured) {
        // While on, the configured value is ignored entirely, not scaled.
        return on ? secondsPerBlock : configured;
    }

    public static int buildInterval(int configured) {
        // Fixed tick counts while on: 20 here, 5 for materialize, 10 for scan checks, whatever is
        // configured.
        return on ? 20 : configured;
    }

    public static int materializeInterval(int configured) {
        return on ? 5 : configured;
    }

    /** Interval between scans while checking for work. */
    public static int scanCheckInterval(int configured) {
        return on ? 10 : configured;
    }

    /** Columns scanned per tick; eight times the configured amount while offline. */
    public static int scanColumnsPerTick(int configured) {
        // For example, a configured 4 columns per tick becomes 32 while on.
        return on ? configured * 8 : configured;
    }

    /**
     * Send a line to every listening player's chat and to standard output (with color codes
     * stripped). Does nothing while the mode is off.
     */
    public static void log(ServerLevel lvl, String msg) {
        if (!on || lvl == null || msg == null) return;
        Component out = Component.m_237113_("\u00a78[\u00a7bVR offline\u00a78] \u00a7r" + msg);
        for (UUID id : LISTENERS) {
            // Listeners who are not online are skipped but stay in the set until disable.
            ServerPlayer p = lvl.m_7654_().m_6846_().m_11259_(id);
            if (p != null) p.m_213846_(out);
        }
        // The pattern removes each section sign together with the character after it, so console
        // lines carry no formatting codes.
        System.out.println("[VR offline test] " + msg.replaceAll("\u00a7.", ""));
    }

    /** Readable coordinate for a log line. */
    public static String at(BlockPos p) {
        return p == null ? "?" : "[" + p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_() + "]";
    }

    // ---- idle reasons ----

    private static final Map<Long, String> IDLE_REASON = new HashMap<>();
    private static final Map<Long, Long> IDLE_AT = new HashMap<>();
    /** Re-announce the same idle cause this often. */
    private static final long IDLE_REPEAT_TICKS = 200;

    /**
     * Log why a builder stands still, once per site per cause, re-announced every
     * {@link #IDLE_REPEAT_TICKS}.
     */
    public static void idle(ServerLevel lvl, BlockPos center, String reason) {
        if (!on || lvl == null || center == null || reason == null) return;
        // One entry per site, keyed by the packed center position. Entries are only dropped by
        // disable.
        long key = center.m_121878_();
        long now = lvl.m_46467_();
        String prev = IDLE_REASON.get(key);
        Long at = IDLE_AT.get(key);
        // A repeat is suppressed only for the same reason within 200 ticks of the last
        // announcement. Announced at tick 1000, it stays quiet through 1199 and logs again at
        // 1200. A new reason, or a clock that moved backwards, logs at once and restarts the
        // window.
        if (reason.equals(prev) && at != null && now - at >= 0 && now - at < IDLE_REPEAT_TICKS) return;
        IDLE_REASON.put(key, reason);
        IDLE_AT.put(key, now);
        log(lvl, "\u00a78idle \u00a77" + at(center) + " \u2014 " + reason);
    }

    /**
     * Census memory is cleared here too, so the first census after re-enabling always logs.
     */
    private static void clearIdle() { IDLE_REASON.clear(); IDLE_AT.clear(); lastCensus = null; lastCensusTick = Long.MIN_VALUE; }

    // ---- the census ----

    private static String lastCensus;

    /** Long.MIN_VALUE marks that no census has been logged yet. */
    private static long lastCensusTick = Long.MIN_VALUE;

    /**
     * Log a census line; an identical line is repeated at most every {@link #IDLE_REPEAT_TICKS},
     * a changed one is logged immediately.
     */
    public static void census(ServerLevel lvl, String text) {
        if (!on || lvl == null || text == null) return;
        long now = lvl.m_46467_();
        // The sentinel check keeps the subtraction from ever being done against Long.MIN_VALUE,
        // where it would overflow.
        if (text.equals(lastCensus) && lastCensusTick != Long.MIN_VALUE
                && now - lastCensusTick >= 0 && now - lastCensusTick < IDLE_REPEAT_TICKS) return;
        lastCensus = text;
        lastCensusTick = now;
        log(lvl, "\u00a78census\u00a77 " + text);
    }
}
