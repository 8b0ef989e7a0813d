package com.example.villagerecruits.events;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.MobSpawnPurgeData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.SkyBridges;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps hostile (and, if configured, ambient) mobs out of safe zones: around
 * village centres, sky islets and built city plots.
 *
 * Passive animals and recruits are untouched. Capitals and ordinary villages
 * get their own configured radii, which grow with the number of built plots.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class MobSpawnProtection {

    // --- Safe-zone cache -------------------------------------------------
    // MobSpawnEvent.PositionCheck fires for every spawn attempt. Querying the
    // claim integration and rebuilding the zone list on every event would be
    // hammering server state, so the zones are computed once and reused for a
    // small TTL.

    private static final long CACHE_TTL_TICKS = 100; // ~5 seconds

    /**
     * One protected circle on the ground plane. radiusSq is a long so the per-spawn test needs no
     * square root and cannot overflow int; radius 50000 gives 2,500,000,000, which is past
     * Integer.MAX_VALUE.
     */
    private static final class Zone {
        final int x, z;
        final int radius;
        final long radiusSq;

        Zone(int x, int z, int radius) {
            this.x = x; this.z = z; this.radius = radius;
            this.radiusSq = (long) radius * radius;
        }

        /**
         * Packs x into the high 32 bits and z into the low 32. Masking z stops a negative z from
         * sign-extending over x; x=1, z=-1 gives 0x00000001_FFFFFFFF. This must match the key
         * built in mergeRadius, since purge records are looked up with it.
         */
        long columnKey() { return (((long) x) << 32) | (z & 0xFFFFFFFFL); }
    }

    private static long cacheStamp = Long.MIN_VALUE;
    private static List<Zone> cachedZones = new ArrayList<>();

    /**
     * Delay before the first rebuild after a world loads. Claim data may only be
     * available some time after the level is up; re-reading 100 ticks later picks
     * the claims up once their data has actually arrived.
     */
    private static final long STARTUP_REBUILD_DELAY = 100;
    /** Tick time at which a delayed startup rebuild is due; MIN_VALUE = none pending. */
    private static long startupRebuildAt = Long.MIN_VALUE;

    /** Tick time of the last periodic rebuild. */
    private static long lastPeriodicRebuild = Long.MIN_VALUE;

    /** Schedules the post-load rebuild. */
    public static void scheduleStartupRebuild(ServerLevel level) {
        if (level == null) return;
        // A second call before the rebuild fires moves the due time back instead of adding another
        // rebuild.
        startupRebuildAt = level.m_46467_() + STARTUP_REBUILD_DELAY;
    }

    /**
     * Drives the startup rebuild, the periodic refresh and the purge scan.
     */
    public static void tick(ServerLevel level) {
        // With blocking disabled, no rebuild and no purge scan happen, even if purging is enabled.
        if (!VRConfig.COMMON.MOB_SPAWN_BLOCK_ENABLED.get()) return;
        long now = level.m_46467_();

        // Pick up claims that arrived after the world loaded. One-shot.
        if (startupRebuildAt != Long.MIN_VALUE && now >= startupRebuildAt) {
            // Cleared before rebuilding so the startup rebuild runs only once.
            startupRebuildAt = Long.MIN_VALUE;
            rebuildZonesNow(level);
        }

        // Rebuild on the configured interval so zones follow grown villages.
        int refresh = VRConfig.COMMON.MOB_SPAWN_BLOCK_REFRESH_INTERVAL.get();
        // A refresh of zero or less turns periodic rebuilds off; zones then renew only when a
        // lookup finds the cache older than the TTL. The first tick always rebuilds because the
        // stamp starts at MIN_VALUE.
        if (refresh > 0 && (lastPeriodicRebuild == Long.MIN_VALUE
                || now - lastPeriodicRebuild >= refresh)) {
            lastPeriodicRebuild = now;
            rebuildZonesNow(level);
        }

        // Runs after any rebuild in this tick, so the purge sees the newest zones.
        purgeNewZones(level, now);
    }

    /** Clears the cache and every pending schedule. */
    public static void reset() {
        // A new list instead of clear(), because zones() hands the cached list straight to
        // callers.
        cachedZones = new ArrayList<>();
        cacheStamp = Long.MIN_VALUE;
        startupRebuildAt = Long.MIN_VALUE;
        lastPeriodicRebuild = Long.MIN_VALUE;
        lastPurgeScan = Long.MIN_VALUE;
    }

    // --- One-time purge of mobs already inside new safe zones ------------

    /** Spacing between purge scans. */
    private static final long PURGE_SCAN_INTERVAL = 100; // 5 seconds
    private static long lastPurgeScan = Long.MIN_VALUE;

    private static void purgeNewZones(ServerLevel level, long now) {
        if (!VRConfig.COMMON.MOB_SPAWN_PURGE_ENABLED.get()) return;
        // The first call after a reset always scans.
        if (lastPurgeScan != Long.MIN_VALUE && now - lastPurgeScan < PURGE_SCAN_INTERVAL) return;
        lastPurgeScan = now;

        List<Zone> zs = zones(level);
        if (zs.isEmpty()) return;

        MobSpawnPurgeData data = MobSpawnPurgeData.get(level);
        boolean includePersistent = VRConfig.COMMON.MOB_SPAWN_PURGE_INCLUDE_PERSISTENT.get();

        // Purge any zone not yet cleared. Only zones whose centre column is
        // entity-ticking are purged; the rest wait until they are loaded.
        for (Zone z : zs) {
            // Purge records are keyed by centre column only, so a zone that has grown since it was
            // marked is not purged again.
            long key = z.columnKey();
            if (data.isPurged(key)) continue;
            // A zone whose centre is not ticking is left unmarked and is tried again on a later
            // scan.
            if (!level.m_143340_(new BlockPos(z.x, level.m_5736_(), z.z))) {
                continue;
            }
            purgeZone(level, z, includePersistent);
            // Marked only after purging, so each column is purged once.
            data.markPurged(key);
        }
    }

    private static void purgeZone(ServerLevel level, Zone z, boolean includePersistent) {
        // The box covers the full build height and the square around the circle. The +1 reaches
        // the far edge of the block at centre plus radius; corners are trimmed by the distance
        // test below.
        AABB box = new AABB(
                z.x - z.radius, level.m_141937_(), z.z - z.radius,
                z.x + z.radius + 1, level.m_151558_(), z.z + z.radius + 1
        );
        List<Mob> mobs = level.m_6443_(Mob.class, box,
                m -> blocked(m.m_6095_().m_20674_()));
        for (Mob m : mobs) {
            // Recruits are never removed, even when their category is blocked.
            if (m.m_213877_() || m instanceof AbstractRecruitEntity) continue;
            double dx = z.x - m.m_20185_();
            double dz = z.z - m.m_20189_();
            if (dx * dx + dz * dz > z.radiusSq) continue; // outside the circle, in the box corners
            // When persistent mobs are excluded, any mob matching one of these checks stays in
            // place.
            if (!includePersistent && (m.m_21532_()
                    || m.m_8077_()
                    || m.m_21523_()
                    || m.m_20159_()
                    || m.m_20160_())) {
                continue;
            }
            m.m_146870_();
        }
    }

    // --- Categories to block ---------------------------------------------

    private static boolean blocked(MobCategory category) {
        // Monsters are always blocked. Ambient mobs are blocked only when configured, and every
        // other category never is.
        if (category == MobCategory.MONSTER) return true;
        return category == MobCategory.AMBIENT
            && VRConfig.COMMON.MOB_SPAWN_BLOCK_AMBIENT.get();
    }

    // --- Spawn interception ----------------------------------------------

    /**
     * Fires before a spawn position is accepted. Denying here is cheaper than
     * letting the mob spawn and discarding it afterwards.
     */
    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (!VRConfig.COMMON.MOB_SPAWN_BLOCK_ENABLED.get()) return;
        // The category is tested first, so spawns of passive mobs never trigger a zone rebuild.
        if (!blocked(event.getEntity().m_6095_().m_20674_())) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Overworld only.
        if (level.m_46472_() != Level.f_46428_) return;

        // Only DENY is set; spawns outside every zone keep the default result.
        if (isInSafeZone(level, event.getX(), event.getZ())) {
            event.setResult(Event.Result.DENY);
        }
        // We never ALLOW. Deny or default, nothing else.
    }

    /**
     * Catches spawns that skip PositionCheck and cancels them before the mob
     * is added to the world.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!VRConfig.COMMON.MOB_SPAWN_BLOCK_ENABLED.get()) return;
        if (!blocked(event.getEntity().m_6095_().m_20674_())) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46428_) return;

        // Mobs already in the world are not touched here.
        if (event.getEntity().isAddedToWorld()) return;

        if (isInSafeZone(level, event.getX(), event.getZ())) {
            event.setSpawnCancelled(true);
        }
    }

    // --- Zone lookup -----------------------------------------------------

    public static boolean isInSafeZone(ServerLevel level, double x, double z) {
        for (Zone zone : zones(level)) {
            double dx = zone.x - x;
            double dz = zone.z - z;
            // Inclusive: a point exactly one radius away is inside, which matches the purge's ">
            // radiusSq" skip.
            if (dx * dx + dz * dz <= zone.radiusSq) {
                return true;
            }
        }
        return false;
    }

    private static List<Zone> zones(ServerLevel level) {
        long now = level.m_46467_();
        // The MIN_VALUE test is required: now - Long.MIN_VALUE overflows to a negative value and
        // would otherwise pass as fresh.
        if (now - cacheStamp <= CACHE_TTL_TICKS && cacheStamp != Long.MIN_VALUE) {
            return cachedZones;
        }
        // This rebuild can run inside a spawn event whenever the cache is more than 100 ticks old.
        List<Zone> built = buildZones(level);
        cachedZones = built;
        cacheStamp = now;
        return built;
    }

    /**
     * Recomputes the safe-zone cache immediately, so zones pick up their current
     * radii without waiting for the cache to expire.
     */
    public static List<Zone> rebuildZonesNow(ServerLevel level) {
        // Also restarts the TTL, so the next lazy rebuild comes 100 ticks after this one.
        List<Zone> built = buildZones(level);
        cachedZones = built;
        cacheStamp = level.m_46467_();
        return built;
    }

    /** Zones in the current cache. Diagnostics only. */
    public static int cachedZoneCount() {
        return cachedZones.size();
    }

    private static List<Zone> buildZones(ServerLevel level) {
        // Make sure the faction save data is loaded before the claims are read.
        try { VillageFactionSaveData.get(level); }
        catch (Throwable ignored) {
            // Broken claim state must not take the server tick down with it.
        }

        // Make sure the city plans are loaded; the building zones below read them.
        try { CityPlanManager.ensureLoaded(level); }
        catch (Throwable ignored) {}

        VRConfig.COMMON.MOB_SPAWN_BLOCK_RADIUS.get();

        // Keyed by column so that whichever zone reaches furthest wins; a later,
        // smaller one must not shrink an earlier, larger one.
        Map<Long, Integer> radiusByColumn = new HashMap<>();

        // Claim centres, and the faction each one stands for.
        try {
            // If reading claims fails, all claim centres are skipped, but faction centres, islets
            // and plots are still built.
            Map<BlockPos, String> claims =
                VillageClaimIntegration.getAllCentersWithFactions(level);
            for (Map.Entry<BlockPos, String> e : claims.entrySet()) {
                BlockPos c = e.getKey();
                if (c == null) continue;

                // The faction may be null; radiusFor then treats the centre as an ordinary
                // village.
                VillageFaction faction = VillageFactionManager.getFaction(e.getValue());

                mergeRadius(radiusByColumn, c.m_123341_(), c.m_123343_(),
                        radiusFor(faction, c));
            }
        } catch (Throwable ignored) {}

        // Every recorded centre of every faction too, claimed or not.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            // Each faction's centres are read in their own try, so one failing faction does not
            // drop the others.
            for (VillageFaction f : VillageFactionManager.getAllFactions()) {
                try {
                    for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                        if (c == null) continue;
                        mergeRadius(radiusByColumn, c.m_123341_(), c.m_123343_(), radiusFor(f, c));
                    }
                } catch (Throwable ignored) {}
            }
        }

        // Sky islets, from the centres registered in SkyBridges.ISLETS.
        int shipRadius = VRConfig.COMMON.MOB_SPAWN_BLOCK_BUILDING_RADIUS.get();
        // Islets reuse the building radius setting; zero or less leaves them unprotected.
        if (shipRadius > 0) {
            try {
                for (Map.Entry<Long, List<SkyBridges.Islet>> e : SkyBridges.ISLETS.entrySet()) {

                    if (e.getValue() == null) continue;
                    for (SkyBridges.Islet islet : e.getValue()) {
                        if (islet == null || islet.pos == null) continue;
                        mergeRadius(radiusByColumn,
                            islet.pos.m_123341_(), islet.pos.m_123343_(), shipRadius);
                    }
                }
            } catch (Throwable ignored) {}
        }

        // Land buildings: every built plot protects the ground around its anchor.
        int buildingRadius = VRConfig.COMMON.MOB_SPAWN_BLOCK_BUILDING_RADIUS.get();
        if (buildingRadius > 0) {
            try {
                // Iterate over a copy of the plans, not the manager's map itself.
                List<CityPlan> snapshot =
                    new ArrayList<>(CityPlanManager.getAll().values());

                for (CityPlan plan : snapshot) {
                    if (plan == null) continue;
                    for (Plot p : plan.plots) {
                        // Only built plots with an anchor protect ground.
                        if (p == null || !p.built || p.anchor == null) continue;
                        mergeRadius(radiusByColumn,
                            p.anchor.m_123341_(), p.anchor.m_123343_(), buildingRadius);
                    }
                }
            } catch (Throwable ignored) {}
        }

        List<Zone> zones = new ArrayList<>(radiusByColumn.size());
        for (Map.Entry<Long, Integer> e : radiusByColumn.entrySet()) {
            long k = e.getKey();
            // The arithmetic shift restores x's sign and the int cast restores z's. Key
            // 0xFFFFFFFF_00000005 gives x=-1, z=5.
            int cx = (int) (k >> 32);
            int cz = (int) (k & 0xFFFFFFFFL);
            int r = e.getValue();
            // Non-positive radii are dropped here. Because merging keeps the maximum, a zero never
            // erases a larger radius at the same column.
            if (r <= 0) continue;
            zones.add(new Zone(cx, cz, r));
        }
        return zones;
    }

    /**
     * The radius of a faction's capital zone; the global radius when there is
     * no faction.
     */
    public static int capitalRadius(VillageFaction f) {
        // A faction without a centre also ends up with the global radius, through radiusFor.
        return f == null ? VRConfig.COMMON.MOB_SPAWN_BLOCK_RADIUS.get() : radiusFor(f, f.center);
    }

    private static int grownRadius(BlockPos center, boolean capital) {
        int core = capital ? VRConfig.COMMON.MOB_SPAWN_BLOCK_RADIUS.get()
                           : VRConfig.COMMON.MOB_SPAWN_VILLAGE_RADIUS.get();
        int max  = capital ? VRConfig.COMMON.MOB_SPAWN_BLOCK_MAX_RADIUS.get()
                           : VRConfig.COMMON.MOB_SPAWN_VILLAGE_MAX_RADIUS.get();
        // A maximum set below the core is raised to it, so growth never shrinks a zone below its
        // core.
        max = Math.max(core, max);
        if (center == null) return core;

        var plan = CityPlanManager.getByCenter(center);
        if (plan == null) return core;

        int per = VRConfig.COMMON.MOB_SPAWN_BLOCK_PER_BUILDING.get();
        int built = 0;
        for (Plot p : plan.plots) {
            if (p != null && p.built) built++;
        }
        // Core 32, 4 per building and 6 built plots give 56; with a maximum of 48 the result is
        // 48.
        return Math.min(core + per * built, max);
    }

    /** The radius a centre gets; capitals and ordinary villages use separate settings. */
    public static int radiusFor(VillageFaction f, BlockPos center) {
        if (center == null) return VRConfig.COMMON.MOB_SPAWN_BLOCK_RADIUS.get();
        // A centre in the same chunk as the faction's own centre counts as its capital.
        boolean isCapital = f != null && f.center != null
                && (f.center.m_123341_() >> 4) == (center.m_123341_() >> 4)
                && (f.center.m_123343_() >> 4) == (center.m_123343_() >> 4);
        // The >> 4 shift floors to the chunk. x=-1 and x=-16 both fall in chunk -1, while x=15 and
        // x=16 fall in different chunks.
        return grownRadius(center, isCapital);
    }

    /** Keeps the larger radius when two zones cover the same column. */
    private static void mergeRadius(Map<Long, Integer> map, int x, int z, int radius) {
        long key = (((long) x) << 32) | (z & 0xFFFFFFFFL);
        // Overlapping sources at one column keep the largest radius, whatever the order of
        // arrival.
        map.merge(key, radius, Math::max);
    }

    private MobSpawnProtection() {}
}
