package com.example.villagerecruits.structures;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives {@link RoadGenerator.Job}s one server tick at a time under a cell
 * budget, so a road network is generated over several ticks instead of
 * stalling a single one. Finished plans are handed to {@link RoadScheduler}.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RoadGenScheduler {

    private RoadGenScheduler() {}

    /** Cell budget per server tick. */
    private static final int CELLS_PER_TICK = 20_000;

    /**
     * A single FIFO queue shared by all levels. Only the head job advances, so jobs run one at a
     * time.
     */
    private static final ArrayDeque<RoadGenerator.Job> JOBS = new ArrayDeque<>();

    /** Queue a generated network (no-op if level or start is null). */
    public static void submit(ServerLevel level, BlockPos start) {
        if (level == null || start == null) return;
        JOBS.add(new RoadGenerator.Job(level, start));
    }

    public static boolean isBusy() { return !JOBS.isEmpty(); }

    /** True if a queued job covers {@code center}, matched by x/z of the job centre.
     *  Always false when the queue is empty. */
    public static boolean isBusyFor(BlockPos center) {
        if (JOBS.isEmpty()) return false;
        // Without a centre to match against, any queued job counts as covering it.
        if (center == null) return true; // no column key: be conservative
        for (RoadGenerator.Job j : JOBS) {
            if (j == null) continue;
            // A job without a centre is treated as covering every column.
            if (j.center == null) return true;
            if (j.center.m_123341_() == center.m_123341_() && j.center.m_123343_() == center.m_123343_()) return true;
        }
        return false;
    }

    /** Centre of the job currently at the head of the queue (null when idle). */
    public static BlockPos currentOwner() {
        RoadGenerator.Job j = JOBS.peek();
        return j == null ? null : j.center;
    }

    /** Drop all queued jobs. */
    public static void reset() { JOBS.clear(); }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.side.isClient()) return;
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (JOBS.isEmpty()) return;
        RoadGenerator.Job job = JOBS.peek();
        if (job == null) return;
        ServerLevel level = job.level;
        // A job whose level or server is gone or stopping is dropped.
        if (level == null || level.m_7654_() == null || level.m_7654_().m_129918_()) { JOBS.poll(); return; }

        // An unfinished job stays at the head and resumes next tick with a fresh budget.
        if (job.advance(CELLS_PER_TICK)) {
            JOBS.poll();
            RoadScheduler.enqueue(job.plan);
        }
    }
}
