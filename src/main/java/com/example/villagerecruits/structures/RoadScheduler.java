/*
 * Queues road plans and starts them in small batches from the server tick. Each enqueue wraps a
 * plan in a ScheduledRoad that records its priority and creation time. The shared static queue
 * orders entries by higher priority first, then by oldest first. On every 20th END-phase server
 * tick, up to two entries are polled and handed to RoadPlacer.start. hasPendingFor and
 * describeQueue read the same queue for player feedback, and reset clears the queue and the tick
 * counter together.
 */
package com.example.villagerecruits.structures;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scheduler per la coda delle strade da costruire.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class RoadScheduler {
    // Tick fra un batch di strade e il successivo.
    private static final int TICKS_PER_ROAD = 20;
    // Strade avviate al massimo per ogni batch.
    private static final int MAX_ROADS_PER_BATCH = 2;
    private static final boolean DEBUG = false;

    public enum Priority { LOW, NORMAL, HIGH }

    public static class ScheduledRoad {
        public final RoadPlan plan;
        public final Priority priority;
        /**
         * Wall-clock millis used only to break priority ties; two roads created in the same
         * millisecond compare equal, and PriorityQueue gives no order among equals.
         */
        public final long createdAt;
        public final UUID id;

        public ScheduledRoad(RoadPlan plan, Priority priority) {
            this.plan = plan;
            this.priority = priority;
            this.createdAt = System.currentTimeMillis();
            this.id = UUID.randomUUID();
        }
    }

    /**
     * Enum natural order is LOW<NORMAL<HIGH, so reversing it puts HIGH first. For example, HIGH
     * created at t=5 is polled before NORMAL at t=1, and NORMAL at t=1 is polled before NORMAL at
     * t=3.
     */
    private static final Queue<ScheduledRoad> QUEUE = new PriorityQueue<>(
            Comparator.comparing((ScheduledRoad s) -> s.priority).reversed()
                    .thenComparingLong(s -> s.createdAt));

    /**
     * Counts END-phase ticks since the last batch; shared by all levels because it is static.
     */
    private static int tickCounter = 0;

    public static void enqueue(RoadPlan plan) {
        enqueue(plan, Priority.NORMAL);
    }

    public static void enqueue(RoadPlan plan, Priority priority) {
        // onServerTick reads plan.level without a null check, so rejecting null plans and plans
        // without a level here keeps every queued plan non-null.
        if (plan == null || plan.level == null) {
            return;
        }

        QUEUE.add(new ScheduledRoad(plan, priority));
    }

    public static boolean hasPending() {
        return !QUEUE.isEmpty();
    }

    /** True se una strada di questo villaggio aspetta ancora nella coda (o per uno non taggato). */
    public static boolean hasPendingFor(BlockPos center) {
        if (QUEUE.isEmpty()) return false;
        // A null center means any queued road counts as pending.
        if (center == null) return true;
        for (ScheduledRoad r : QUEUE) {
            if (r == null || r.plan == null) continue;
            BlockPos owner = r.plan.owner;
            if (owner == null) return true; // strada senza villaggio: conta come occupata per tutti
            // Only X and Z are compared, so an owner at (10, 64, 20) matches a center at (10, 90,
            // 20).
            if (owner.m_123341_() == center.m_123341_() && owner.m_123343_() == center.m_123343_()) return true;
        }
        // Iterating a PriorityQueue does not follow priority order, but every entry is checked, so
        // the result is the same.
        return false;
    }

    /** Breve descrizione della coda per il feedback al player. */
    public static String describeQueue() {
        if (QUEUE.isEmpty()) return "no roads queued";
        // peek gives the entry that the next batch will poll first.
        ScheduledRoad head = QUEUE.peek();
        BlockPos owner = (head == null || head.plan == null) ? null : head.plan.owner;
        return QUEUE.size() + " road(s) queued, first for "
                + (owner == null ? "an UNNAMED village (counts as busy for everyone)"
                                 : "[" + owner.m_123341_() + ", " + owner.m_123343_() + "]");
    }

    public static void reset() {
        QUEUE.clear();
        tickCounter = 0;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.side.isClient()) {
            return;
        }
        // Server ticks fire in both START and END phases; counting only END gives one increment
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickCounter++;
        if (tickCounter < TICKS_PER_ROAD) {
            return;
        }
        // The counter resets even when the queue is empty, so a newly enqueued road waits up to 20
        // ticks.
        tickCounter = 0;

        if (QUEUE.isEmpty()) {
            return;
        }

        int processed = 0;
        // Al massimo MAX_ROADS_PER_BATCH strade per batch; quelle con livello non valido vengono scartate.
        while (processed < MAX_ROADS_PER_BATCH && !QUEUE.isEmpty()) {
            ScheduledRoad scheduled = QUEUE.poll();
            if (scheduled == null) {
                break;
            }
            RoadPlan plan = scheduled.plan;
            ServerLevel level = plan.level;
            if (level == null || level.m_7654_() == null || level.m_7654_().m_129918_()) {
                // Discarded plans don't increment processed, so one batch can drop several invalid
                // entries and still start two roads.
                continue;
            }

            try {
                RoadPlacer.start(plan);
            } catch (Exception ex) {
                System.err.println("[VR ROADS] ERRORE durante il piazzamento strada: " + plan + " → " + ex.getMessage());
                ex.printStackTrace();
            }
            processed++;
        }
    }
}
