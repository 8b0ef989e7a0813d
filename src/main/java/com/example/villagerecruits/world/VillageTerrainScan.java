package com.example.villagerecruits.world;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.TerrainSnapshotSaveData;
import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.cityplan.RoadSegment;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class VillageTerrainScan {

    private VillageTerrainScan() {}

    /** How often, in ticks, findWork looks for a village to scan. */
    public static final int CHECK_INTERVAL_TICKS = 40;

    // ---- live snapshots, keyed by plan-centre xz ----

    private static final Map<Long, TerrainSnapshot> SNAPSHOTS = new HashMap<>();

    /**
     * Centre keys of the villages that were online at the last check. A key that is absent counts
     * as offline, so a village first seen offline logs no flip.
     */
    private static final Set<Long> WAS_ONLINE = new HashSet<>();

    /**
     * Game tick at which each village's last scan started, keyed by centre.
     */
    private static final Map<Long, Long> LAST_SCAN_START = new HashMap<>();

    /** Memory cost of one scanned column, used for the KB figures. */
    public static final int BYTES_PER_COLUMN = 4;

    // ---- the one scan in progress ----

    private static final class Job {
        final long key;
        final TerrainSnapshot snap;
        int cursor;
        final long deadlineTick;
        final boolean holding;
        long lastHoldTick;

        Job(long key, TerrainSnapshot snap, long deadlineTick, boolean holding) {
            this.key = key;
            this.snap = snap;
            this.deadlineTick = deadlineTick;
            this.holding = holding;
            this.lastHoldTick = Long.MIN_VALUE;
        }
    }

    private static Job job;

    // ---- lookup ----

    public static Map<Long, TerrainSnapshot> getAll() { return SNAPSHOTS; }

    public static void reset() {
        SNAPSHOTS.clear();
        WAS_ONLINE.clear();
        LAST_SCAN_START.clear();
        job = null;
        lastHit = null;
    }

    /** Put a snapshot into the map under the given centre key. */
    public static void adopt(long centreKey, TerrainSnapshot snap) {
        SNAPSHOTS.put(centreKey, snap);
    }

    /** Drop the snapshot and scan memory of the village centred here. */
    public static void forget(BlockPos center) {
        if (center == null) return;
        long key = CityPlan.colKey(center.m_123341_(), center.m_123343_());
        SNAPSHOTS.remove(key);
        LAST_SCAN_START.remove(key);
        lastHit = null;
    }

    /** Makes sure the saved snapshots of this level are loaded. */
    public static void ensureLoaded(ServerLevel level) {
        // Called only for the side effect of loading the save data.
        TerrainSnapshotSaveData.get(level);
    }

    /** Mark the saved snapshot data as changed. */
    private static void markDirty(ServerLevel level) {
        TerrainSnapshotSaveData.get(level).m_77762_();
    }

    /** The snapshot that answered the last lookup; tried first while it still covers. */
    private static TerrainSnapshot lastHit;

    /** The snapshot covering this column, or null. Tries {@link #lastHit} first. */
    public static TerrainSnapshot covering(int x, int z) {
        // A hit from the previous lookup is reused as long as it still covers the column. forget,
        // reset, a drop and a finished scan clear it.
        TerrainSnapshot hit = lastHit;
        if (hit != null && hit.covers(x, z)) return hit;
        if (SNAPSHOTS.isEmpty()) return null;
        // If snapshots overlap, which one answers depends on HashMap iteration order.
        for (TerrainSnapshot s : SNAPSHOTS.values()) {
            if (s == null) continue;
            if (s.covers(x, z)) { lastHit = s; return s; }
        }
        return null;
    }

    // ---- the loop ----

    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.OFFLINE_TERRAIN_SCAN.get()) return;

        // While a job is running, no new village is looked for.
        if (job != null) {
            advance(level);
            return;
        }
        // The scan itself is budgeted in advance(); this cadence only bounds how quickly
        // a village that needs scanning is noticed. OfflineBuildTest.scanCheckInterval may
        // shorten it.
        if (level.m_46467_() % OfflineBuildTest.scanCheckInterval(CHECK_INTERVAL_TICKS) != 0) return;

        findWork(level);
    }

    /** Why the dispatcher counts a village as online, for the log. */
    private static String onlineReason(ServerLevel level, BlockPos center) {
        // Any failure here only changes the log text, so findWork carries on with the loop.
        try { return WorkerBuildDispatcher.explain(level, center).reason(); }
        catch (Throwable t) { return "§8(could not say)"; }
    }

    private static void findWork(ServerLevel level) {
        long now = level.m_46467_();
        long refresh = VRConfig.COMMON.OFFLINE_SCAN_REFRESH_TICKS.get();

        for (CityPlan plan : CityPlanManager.getAll().values()) {
            if (plan == null || plan.center == null) continue;
            long key = CityPlan.colKey(plan.center.m_123341_(), plan.center.m_123343_());

            // The online/offline flip is tracked even when nothing is left to build.
            boolean online = WorkerBuildDispatcher.isVillageOnline(level, plan.center);
            boolean wasOnline = WAS_ONLINE.contains(key);
            if (online != wasOnline) {
                OfflineBuildTest.log(level, (online ? "§aONLINE§7" : "§6OFFLINE§7")
                        + " village at §f" + OfflineBuildTest.at(plan.center)
                        + "§7 (" + plan.factionId + ") — " + onlineReason(level, plan.center));
            }
            if (online) WAS_ONLINE.add(key); else WAS_ONLINE.remove(key);

            // Nothing left to build: the snapshot has no further use, so drop it.
            if (!needsGround(plan)) {
                // The data is marked dirty only when a snapshot was actually removed.
                if (SNAPSHOTS.remove(key) != null) {
                    lastHit = null;
                    markDirty(level);
                    OfflineBuildTest.log(level, "§8photograph DROPPED§7 for "
                            + OfflineBuildTest.at(plan.center) + " — nothing left to build there");
                }
                continue;
            }

            TerrainSnapshot have = SNAPSHOTS.get(key);
            // && binds tighter than ||. When refresh is zero or less, only a missing snapshot
            // counts as stale.
            boolean stale = have == null || refresh > 0 && (now - have.takenTick) > refresh;
            boolean tooSoon = tooSoonToScan(now, key, have);

            // wasOnline still holds the previous check's state here, because WAS_ONLINE is updated
            // above this point. An offline village that already has a snapshot is never rescanned,
            // however stale the snapshot is.
            if (wasOnline && !online) {
                // It just went offline: scan it with a hold, unless the last scan is
                // newer than the retake floor.
                if (tooSoon) {
                    OfflineBuildTest.log(level, "§8kept the photograph§7 for "
                            + OfflineBuildTest.at(plan.center) + " — last scanned "
                            + (sinceLastScan(now, key, have) / 20) + "s ago, floor is "
                            + VRConfig.COMMON.OFFLINE_SCAN_MIN_RETAKE_TICKS.get() / 20 + "s");
                } else {
                    start(level, plan, key, true);
                    // Only one scan runs at a time. The remaining plans are looked at on a later
                    // check, after this job ends.
                    return;
                }
            } else if (online && stale) {
                // Online village with a missing or stale snapshot: rescan without a hold,
                // unless the retake floor says it was scanned too recently.
                if (tooSoon) continue;
                start(level, plan, key, false);
                return;
            } else if (!online && have == null && !tooSoon) {
                // Offline and no snapshot at all.
                start(level, plan, key, true);
                return;
            }
        }
    }

    /** Ticks since this village was last scanned, by the newer of the recorded scan
     *  start and the snapshot's taken tick. {@link Long#MAX_VALUE} when neither exists. */
    private static long sinceLastScan(long now, long key, TerrainSnapshot have) {
        long last = Long.MIN_VALUE;
        Long started = LAST_SCAN_START.get(key);
        if (started != null) last = started;
        if (have != null && have.takenTick > last) last = have.takenTick;
        // A village that has never been scanned gets MAX_VALUE, so the retake floor never blocks
        // its first scan.
        return last == Long.MIN_VALUE ? Long.MAX_VALUE : now - last;
    }

    /** True while the last scan of this village is newer than the retake floor. */
    private static boolean tooSoonToScan(long now, long key, TerrainSnapshot have) {
        long minGap = VRConfig.COMMON.OFFLINE_SCAN_MIN_RETAKE_TICKS.get();
        if (minGap <= 0) return false;
        long since = sinceLastScan(now, key, have);
        // When the recorded tick is later than now, since is negative, and the floor does not
        // block a scan.
        return since >= 0 && since < minGap;
    }

    /** True while any plot is unbuilt or pending placement, or any road is not fully built and laid. */
    private static boolean needsGround(CityPlan plan) {
        for (Plot p : plan.plots) {
            if (!p.built || p.pendingPlacement) return true;
        }
        for (RoadSegment r : plan.roads) {
            if (r == null) continue;
            if (r.built && r.laidComplete) continue;
            return true;
        }
        return false;
    }

    // ---- starting a scan ----

    private static void start(ServerLevel level, CityPlan plan, long key, boolean withHold) {
        int margin = VRConfig.COMMON.OFFLINE_SCAN_MARGIN.get();
        int cap = VRConfig.COMMON.OFFLINE_SCAN_MAX_RADIUS.get();

        // Bounds of all roads and plots of the plan. The cap keeps a road
        // running off to the horizon from turning one village into a world.
        int cx = plan.center.m_123341_(), cz = plan.center.m_123343_();
        int minX = cx, maxX = cx, minZ = cz, maxZ = cz;
        for (RoadSegment r : plan.roads) {
            if (r == null || r.a == null || r.b == null) continue;
            minX = Math.min(minX, Math.min(r.a.m_123341_(), r.b.m_123341_()));
            maxX = Math.max(maxX, Math.max(r.a.m_123341_(), r.b.m_123341_()));
            minZ = Math.min(minZ, Math.min(r.a.m_123343_(), r.b.m_123343_()));
            maxZ = Math.max(maxZ, Math.max(r.a.m_123343_(), r.b.m_123343_()));
        }
        for (Plot p : plan.plots) {
            if (p == null || p.anchor == null) continue;
            // The plot is treated as a square, using its larger side. For example, width 9 and
            // depth 13 give 13 / 2 + 2 = 8.
            int half = Math.max(p.width, p.depth) / 2 + 2;
            minX = Math.min(minX, p.anchor.m_123341_() - half);
            maxX = Math.max(maxX, p.anchor.m_123341_() + half);
            minZ = Math.min(minZ, p.anchor.m_123343_() - half);
            maxZ = Math.max(maxZ, p.anchor.m_123343_() + half);
        }
        // Add the margin, then clip each side to the cap around the centre.
        minX = Math.max(minX - margin, cx - cap);
        maxX = Math.min(maxX + margin, cx + cap);
        minZ = Math.max(minZ - margin, cz - cap);
        maxZ = Math.min(maxZ + margin, cz + cap);

        // The bounds are inclusive, so the size is max - min + 1. For example, minX 10 and maxX 19
        // give 10 columns.
        TerrainSnapshot snap = new TerrainSnapshot(minX, minZ, (maxX - minX) + 1, (maxZ - minZ) + 1);

        long window = VRConfig.COMMON.OFFLINE_SCAN_WINDOW_TICKS.get();
        OfflineBuildTest.log(level, "§bscanning§7 the ground of " + OfflineBuildTest.at(plan.center)
                + " — " + snap.sizeX + "x" + snap.sizeZ + " columns"
                + (withHold ? ", holding it loaded for up to " + window / 20 + "s"
                            : " (already loaded, no hold)"));

        // The retake floor counts from this start, even if the scan is later cut short.
        LAST_SCAN_START.put(key, level.m_46467_());
        // The deadline applies whether or not chunks are held.
        job = new Job(key, snap, level.m_46467_() + window, withHold);

        if (withHold) holdBox(level, snap, window);
    }

    /**
     * Register chunk holds over the snapshot footprint, one every 128 blocks in
     * each direction, at most OFFLINE_SCAN_MAX_HOLDS of them.
     */
    private static void holdBox(ServerLevel level, TerrainSnapshot snap, long window) {
        final int SPACING = 128;
        int used = 0;
        final int maxRegistrations = VRConfig.COMMON.OFFLINE_SCAN_MAX_HOLDS.get();
        // The bounds use <=, so the far edge also gets a hold. For example, a 300x200 box gets x
        // offsets 0, 128, 256 and z offsets 0, 128, which is six holds. used counts every
        // registration, so the cap stops both loops.
        for (int x = snap.minX; x <= snap.minX + snap.sizeX && used < maxRegistrations; x += SPACING)
            for (int z = snap.minZ; z <= snap.minZ + snap.sizeZ && used < maxRegistrations; z += SPACING, used++) {
                VillageChunkLoader.hold(level, new BlockPos(x, 64, z), window,
                    "terrain scan: photographing the ground of a village going offline"
                    + " (VillageTerrainScan)");
            }
    }

    // ---- examining ----

    private static void advance(ServerLevel level) {
        Job j = job;
        long now = level.m_46467_();
        if (j == null) return; // defensive: caller checks job != null

        // Budgeted: at least one column per tick.
        int budget = Math.max(1,
                OfflineBuildTest.scanColumnsPerTick(VRConfig.COMMON.OFFLINE_SCAN_COLUMNS_PER_TICK.get()));
        // With the cap, each side is at most 2 * cap + 1 columns.
        int total = j.snap.sizeX * j.snap.sizeZ;

        // Renew the holds at most every 100 ticks until the deadline.
        if (j.holding && now - j.lastHoldTick >= 100 && j.deadlineTick > now) {
            j.lastHoldTick = now;
            holdBox(level, j.snap, j.deadlineTick - now);
        }

        // Columns are visited row by row from the cursor. For example, with sizeX 50, index 123 is
        // column minX+23 in row minZ+2. Columns whose chunk is not loaded are skipped and stay
        // unset in the snapshot.
        while (budget-- > 0 && j.cursor < total) {
            int idx = j.cursor++;
            int x = j.snap.minX + idx % j.snap.sizeX;
            int z = j.snap.minZ + idx / j.snap.sizeX;

            // Only record columns whose chunk is loaded.
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            // Surface ignoring trees, plus the water surface.
            j.snap.set(x, z, RoadGround.surfaceYNoTrees(level, x, z),
                           RoadGround.waterSurfaceY(level, x, z));
        }

        // A scan ends when every column has been visited or the deadline has passed, whichever
        // comes first. A scan cut off by the deadline is still stored as the snapshot.
        if (j.cursor >= total || now >= j.deadlineTick) {
            j.snap.takenTick = now;
            SNAPSHOTS.put(j.key, j.snap);
            lastHit = null;
            markDirty(level);

            // Adding 512 before dividing by 1024 rounds to the nearest KB. For example, 100x80
            // columns are 32000 bytes, and (32000 + 512) / 1024 = 31 KB.
            long bytes = (long) j.snap.sizeX * j.snap.sizeZ * BYTES_PER_COLUMN + 512L;
            OfflineBuildTest.log(level, "§bPHOTOGRAPH§7 taken: §f" + j.snap.sizeX + "x" + j.snap.sizeZ
                + "§7 columns (§f" + (bytes / 1024) + " KB§7 in memory), "
                + (j.cursor >= total ? "complete" : "§eran out of window at " + j.cursor + "/" + total + " columns§7"));
            job = null;
        }
    }

    // ---- the plan-info block ----

    public static String describe(BlockPos center, ServerLevel level) {
        if (center == null) return "no centre";
        TerrainSnapshot s = SNAPSHOTS.get(CityPlan.colKey(center.m_123341_(), center.m_123343_()));
        if (s == null) return "§7terrain snapshot: §cnone yet";
        long age = level.m_46467_() - s.takenTick;
        long kb = ((long) s.sizeX * s.sizeZ * BYTES_PER_COLUMN + 512L) / 1024;
        return "§7terrain snapshot: §f" + s.sizeX + "x" + s.sizeZ
            + "§7 columns (§f" + kb + " KB§7 in memory), taken §f"
            + (age / 20) + "s§7 ago";
    }

    /** Total KB across all snapshots, rounded. */
    public static long totalKb() {
        long bytes = 0;
        for (TerrainSnapshot s : SNAPSHOTS.values()) {
            if (s != null) bytes += (long) s.sizeX * s.sizeZ * BYTES_PER_COLUMN;
        }
        // The total is rounded once over the summed bytes. It can therefore differ from the sum of
        // the per-village figures shown by describe.
        return (bytes + 512L) / 1024;
    }

}
