package com.example.villagerecruits.world;

import com.example.villagerecruits.profiler.VillageLoadTracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ticket-based chunk holding for villages.
 *
 * <p>{@link #hold} keeps the chunks around a village loaded for a limited time. Holds are
 * TIME-BOUNDED, so a holder has to keep renewing and a forgotten holder expires on its own.
 * The ticket itself has a short lifetime and is re-stamped by {@link #tick} while the hold lasts.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageChunkLoader {

    /** Ticket time-to-live; renewed every {@link #RENEW_EVERY} ticks. */
    private static final int HOLD_TICKET_LIFETIME = 600;
    /** How often {@link #tick} re-stamps all live holds. MUST stay < {@link #HOLD_TICKET_LIFETIME}. */
    private static final int RENEW_EVERY = 100;
    /** Ticket distance (chunks) of a hold around the village center. */
    private static final int HOLD_CHUNK_RADIUS = 10;
    /** Chebyshev radius (chunks) of the entity-ticking square inside a hold. */
    private static final int ENTITY_TICKING_RADIUS = 8;

    /**
     * Tickets of this type are ordered by the chunk's packed long and lapse after
     * HOLD_TICKET_LIFETIME ticks unless re-stamped.
     */
    private static final TicketType<ChunkPos> VR_HOLD = TicketType.m_9465_("village_recruits_hold",
            Comparator.comparingLong(ChunkPos::m_45588_), HOLD_TICKET_LIFETIME);

    /**
     * releaseAt is the hold's own deadline. It is independent of the ticket lifetime, which tick
     * keeps refreshing until releaseAt passes.
     */
    private static final class Hold {
        long releaseAt;
        /** Why chunks are being held — carried into the renewal event. */
        String reason;
        /** First acquisition. */
        final long sinceTick;
        /** Last time a caller re-asserted the hold. */
        long lastRenewTick;
        Hold(long releaseAt, String reason, long now) {
            this.releaseAt = releaseAt; this.reason = reason;
            this.sinceTick = now; this.lastRenewTick = now;
        }
    }

    /** Active holds, keyed by the chunk of the village center. */
    private static final Map<ChunkPos, Hold> HELD = new HashMap<>();

    private VillageChunkLoader() {}

    /**
     * Hold the chunks around {@code center} for {@code durationTicks}. Holding an already held
     * chunk renews it: the reason is updated and the release time is only ever extended.
     */
    public static void hold(ServerLevel level, BlockPos center, long durationTicks, String reason) {
        // A non-positive duration is ignored: it neither acquires nor renews.
        if (level == null || center == null || durationTicks <= 0) return;
        // Holds are keyed by chunk, so two centers in the same chunk share one hold and the later
        // caller's reason wins.
        ChunkPos cp = new ChunkPos(center);
        long now = level.m_46467_();
        long releaseAt = now + durationTicks;
        Hold prev = HELD.get(cp);
        if (prev == null) {
            // The ticket is added only on first acquisition. Later calls update the map, and tick
            // re-stamps the ticket.
            level.m_7726_().m_8387_(VR_HOLD, cp, HOLD_CHUNK_RADIUS, cp);
            HELD.put(cp, new Hold(releaseAt, reason, now));
            VillageLoadTracker.onHoldAcquired(level, cp, reason, durationTicks);
            return;
        }
        // Only report a renewal when the reason changed or it has been a while since the last one.
        long sinceRenew = now - prev.lastRenewTick;
        // Renewals are reported only while the tracker records, and at most once per 120 ticks
        // unless the reason changes.
        if (VillageLoadTracker.isRecording() && (sinceRenew >= 120 || !Objects.equals(prev.reason, reason))) {
            VillageLoadTracker.onHoldRenewed(level, cp, reason, prev.reason, now - prev.sinceTick, sinceRenew);
        }
        prev.lastRenewTick = now;
        prev.reason = reason;
        // A shorter request never shortens a hold. If the hold runs to 5000 and a call at 4000
        // asks for 200 ticks, it still ends at 5000.
        if (releaseAt > prev.releaseAt) prev.releaseAt = releaseAt;
    }

    /** Human-readable descriptions of every hold whose entity-ticking square covers {@code pos}. */
    public static List<String> describeHoldsCovering(ServerLevel level, BlockPos pos) {
        List<String> out = new ArrayList<>();
        if (pos == null || HELD.isEmpty()) return out;
        ChunkPos target = new ChunkPos(pos);
        long now = level.m_46467_();
        for (Map.Entry<ChunkPos, Hold> e : HELD.entrySet()) {
            ChunkPos cp = e.getKey();
            // Chebyshev distance in chunks, the same square measure used by sameForceLoadBubble
            // and isHeldCovering.
            int chebyshev = Math.max(Math.abs(cp.f_45578_ - target.f_45578_),
                    Math.abs(cp.f_45579_ - target.f_45579_));
            if (chebyshev > ENTITY_TICKING_RADIUS) continue;
            Hold h = e.getValue();
            StringBuilder sb = new StringBuilder(h.reason == null ? "unknown holder" : h.reason);
            // A distance of 0 means the hold sits on pos's own chunk, so no location is appended.
            if (chebyshev > 0) {
                sb.append(" \u2014 held on a chunk ").append(chebyshev).append(" away at [").append(cp.m_151390_())
                        .append(", ").append(cp.m_151393_()).append("], within its ").append(ENTITY_TICKING_RADIUS)
                        .append("-chunk reach");
            }
            sb.append(", held for ").append(fmt(now - h.sinceTick));
            // A hold past releaseAt that tick has not yet released shows as expiring in 0s,
            // because fmt clamps negatives.
            sb.append(", expires in ").append(fmt(h.releaseAt - now));
            long sinceRenew = now - h.lastRenewTick;
            if (sinceRenew > 0) {
                sb.append(", last renewed ").append(fmt(sinceRenew)).append(" ago");
            }
            out.add(sb.toString());
        }
        return out;
    }

    /** Formats a tick count as seconds, minutes+seconds or hours+minutes. */
    private static String fmt(long ticks) {
        if (ticks < 0) ticks = 0;
        // 20 ticks per second, truncated. 59 ticks gives "2s", 1500 gives "1m15s", 90000 gives
        // "1h15m".
        long seconds = ticks / 20;
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return seconds / 60 + "m" + seconds % 60 + "s";
        return seconds / 3600 + "h" + seconds % 3600 / 60 + "m";
    }

    /** Releases expired holds and re-stamps the tickets of live ones every {@link #RENEW_EVERY} ticks. */
    public static void tick(ServerLevel level) {
        if (HELD.isEmpty()) return;
        long now = level.m_46467_();
        // Renewal follows the level clock: it happens on ticks that are multiples of RENEW_EVERY,
        // which lets a ticket be re-stamped several times within its lifetime.
        boolean renew = now % RENEW_EVERY == 0;
        Iterator<Map.Entry<ChunkPos, Hold>> it = HELD.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ChunkPos, Hold> e = it.next();
            ChunkPos cp = e.getKey();
            // Expiry is checked before renewal, so an expired hold is released rather than
            // re-stamped on the same tick. The ticket is removed with the same arguments it was
            // added with.
            if (now >= e.getValue().releaseAt) {
                level.m_7726_().m_8438_(VR_HOLD, cp, HOLD_CHUNK_RADIUS, cp);
                Hold h = e.getValue();
                VillageLoadTracker.onHoldReleased(level, cp, h.reason, now - h.sinceTick);
                // Removal goes through the iterator because the map is being walked.
                it.remove();
                continue;
            }
            if (renew) {
                level.m_7726_().m_8387_(VR_HOLD, cp, HOLD_CHUNK_RADIUS, cp);
            }
        }
    }

    public static boolean isHeld(BlockPos center) {
        return center != null && HELD.containsKey(new ChunkPos(center));
    }

    /** Whether the two positions lie within one entity-ticking square of each other. */
    public static boolean sameForceLoadBubble(BlockPos a, BlockPos b) {
        if (a == null || b == null) return false;
        ChunkPos ca = new ChunkPos(a);
        ChunkPos cb = new ChunkPos(b);
        // ENTITY_TICKING_RADIUS (8) is smaller than HOLD_CHUNK_RADIUS (10), so this square lies
        // inside the held area.
        return Math.max(Math.abs(ca.f_45578_ - cb.f_45578_), Math.abs(ca.f_45579_ - cb.f_45579_)) <= ENTITY_TICKING_RADIUS;
    }

    /** Whether any hold's entity-ticking square covers {@code pos}. */
    public static boolean isHeldCovering(BlockPos pos) {
        if (pos == null || HELD.isEmpty()) return false;
        ChunkPos target = new ChunkPos(pos);
        for (ChunkPos cp : HELD.keySet()) {
            if (Math.max(Math.abs(cp.f_45578_ - target.f_45578_), Math.abs(cp.f_45579_ - target.f_45579_)) <= ENTITY_TICKING_RADIUS) {
                return true;
            }
        }
        return false;
    }

    public static int heldCount() {
        return HELD.size();
    }

    /** (2 * 10 + 1)^2 chunks loaded per hold. */
    public static int chunksPerHold() {
        // This literal is not derived from HOLD_CHUNK_RADIUS, and 488 is not derived from
        // ENTITY_TICKING_RADIUS. Change each together with its constant.
        return 441;
    }

    /** (2 * 8 + 1)^2 entity-ticking chunks per hold. */
    public static int entityTickingChunksPerHold() {
        return 289;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Only the map is cleared. No ticket is removed here and no release is reported to the
        // tracker.
        HELD.clear();
    }
}
