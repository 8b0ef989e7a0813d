package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.SkySaveData;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.tanks.FactoryGuards;
import com.example.villagerecruits.tanks.TankFactoryCrew;
import com.example.villagerecruits.tanks.TankStock;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The build loop of the sky settlements: passive iron income, the hangar works site,
 * the islet works, and deciding which aircraft a settlement's slipway builds next
 * (see {@link SkyHangar}).
 * <p>
 * The craft themselves are built and flown by the airplane mods through
 * {@link AircraftBridge}; what this decides is only which one is being made.
 */
public final class SkyManager {

    private SkyManager() {}

    /** How often the build loop runs. */
    public static final int INTERVAL_TICKS = 20;

    /**
     * Keyed by centre key, this holds the game tick at which the next iron is due. It lives in
     * memory only and is emptied by reset().
     */
    private static final Map<Long, Long> NEXT_IRON = new HashMap<>();
    private static final Map<Long, Boolean> WORKS_REGISTERED = new HashMap<>();
    private static boolean cruiseRaised;

    /** Clears the per-settlement state. */
    public static void reset() {
        NEXT_IRON.clear();
        WORKS_REGISTERED.clear();
        cruiseRaised = false;
    }

    /** One pass of the build loop. */
    public static void tick(ServerLevel level) {
        // the cruise altitude of the aircraft compat is raised once, on the first pass
        if (!cruiseRaised) {
            // The flag is set before the call, so a call that throws is not retried on every pass.
            // It runs again only after reset().
            cruiseRaised = true;
            AircraftBridge.raiseCompatCruiseAltitude(VRConfig.COMMON.SKY_AIR_CONVOY_MIN_ALTITUDE.get());
        }
        // without the airplane mods only the sky settlements have anything to do
        boolean flies = AircraftBridge.usable();
        // Without the mods, ground settlements have nothing here, so the pass ends before loading
        // the save data.
        if (!flies && SkyVillages.SKY_CENTERS.isEmpty()) return;

        SkySaveData.ensureLoaded(level);
        long now = level.m_46467_();
        for (VillageFaction faction : VillageFactionManager.getFactions().values()) {
            if (faction == null) continue;
            for (BlockPos center : VillageFactionManager.getAllCentersOfFaction(faction)) {
                // With sky villages disabled in config, a sky centre is treated as a ground one.
                // It then needs the mods and mayFly to get past the next check.
                boolean sky = SkyVillages.isSkyCenter(center) && VRConfig.COMMON.SKY_VILLAGES_ENABLED.get();
                // the sky half (tech and iron) is keyed to the settlement alone and does
                // not need the mods at all
                if (sky) {
                    SkyVillages.grantAeronautics(level, faction);
                    producePassiveIron(level, faction, center, now);
                } else if (!flies || !SkyVillages.mayFly(faction, center)) {
                    // A ground settlement goes on only if the mods are usable and the faction may
                    // fly. A sky settlement goes on even when neither holds.
                    continue;
                }
                // advance any hull on the slipway
                SkyHangar.tickAssembly(level, center);

                // the rest only runs for a settlement whose chunk is ticking entities
                if (!level.m_143340_(center)) continue;

                // old ramps cleared and bridges laid (see SkyRetrofit)
                if (sky) SkyRetrofit.tick(level, center);

                // the hangar is registered as a production site once
                if (sky) ensureWorks(level, faction, center);

                // the islets get their works sites
                if (sky) SkyIsletWorks.ensureSites(level, faction, center);

                // This runs for sky settlements and for flying ground settlements alike, but only
                // for those whose chunk is ticking entities.
                considerBuilding(level, faction, center);
            }
        }
    }

    /**
     * Adds a configured amount of iron to the faction's stock once per configured interval.
     */
    private static void producePassiveIron(ServerLevel level, VillageFaction faction, BlockPos center, long now) {
        int per = VRConfig.COMMON.SKY_IRON_PER_CYCLE.get();
        // Zero or less turns the income off and leaves no due stamp behind.
        if (per <= 0) return;
        long every = VRConfig.COMMON.SKY_IRON_INTERVAL_TICKS.get();
        long key = VillageFaction.centerKey(center);
        Long due = NEXT_IRON.get(key);
        // The first time a centre is seen, it only gets a stamp. With an interval of 1200 and now
        // at 5000, the first iron comes at 6200.
        if (due == null) {
            // nothing owed before one interval has run
            NEXT_IRON.put(key, now + every);
            return;
        }
        // a due stamp further out than one interval (e.g. after the interval was shortened)
        // is laid back to the current one
        if (due > now + every) { NEXT_IRON.put(key, now + every); return; }
        // At most one payment is made per call, however many intervals have gone by. Missed
        // intervals are not paid back.
        if (now < due) return;
        VillageEquipmentStock.add(level, faction, "iron_ingot", per);
        // The next stamp counts from now, not from the old due time, so a late pass pushes every
        // later payment back.
        NEXT_IRON.put(key, now + every);
    }

    /**
     * Registers a {@link ProductionSubtype#TANK_FACTORY} site at the hangar of a sky
     * settlement, once. A site that fails to register is not retried.
     */
    private static void ensureWorks(ServerLevel level, VillageFaction faction, BlockPos center) {
        long key = VillageFaction.centerKey(center);
        // A missing entry reads as not yet registered.
        if (Boolean.TRUE.equals(WORKS_REGISTERED.get(key))) return;
        // With the crew off, the centre is marked done. Turning the option on later has no effect
        // on it until reset().
        if (!VRConfig.COMMON.SKY_WORKS_CREW.get()) { WORKS_REGISTERED.put(key, true); return; }
        BlockPos works = SkyBridges.hangarOf(center);
        // The centre is not marked here, so a settlement without a hangar yet is tried again on
        // the next pass.
        if (works == null) return;
        try {
            String hangarKey = VRConfig.COMMON.SKY_HANGAR_STRUCTURE.get();
            if (hangarKey == null || hangarKey.isBlank())
                hangarKey = ProductionSubtype.TANK_FACTORY.structureKey;
            // post slot -1: the site has no shared slot
            VillageProductionManager.registerSite(level, faction.id, center, works,
                    ProductionSubtype.TANK_FACTORY, -1, hangarKey.trim());
            // The posts are seeded before the site is marked registered, so a throw in them also
            // stops further tries.
            seedGuardPosts(level, faction, works);
            WORKS_REGISTERED.put(key, true);
        } catch (Throwable t) {
            // a site that will not register is not retried every interval
            WORKS_REGISTERED.put(key, true);
        }
    }

    private static void considerBuilding(ServerLevel level, VillageFaction faction, BlockPos center) {
        // player factions only build on their own if the config allows it
        if (!VillageFactionManager.isAiVillageFaction(faction.id)
                && !VRConfig.COMMON.SKY_PLAYER_AUTO_BUILD.get()) return;
        // Nothing is polled or queued while a hull is on the slipway or the hangar is full.
        if (SkyHangar.isAssembling(center)) return;
        // a full hangar is not a reason to queue yet another hull for it
        if (SkyHangar.roomAt(center) <= 0) return;

        AircraftBridge.Craft want = SkyHangar.pollNext(level, center);   // queued orders first
        if (want == null) want = SkyHangar.wantsNext(faction, center);   // then what is missing
        if (want == null) return;
        if (!SkyHangar.startBuild(level, faction, center, want)) {
            // could not start now: queue it for a later cycle instead of losing the order
            SkyHangar.enqueue(level, center, want);
        }
    }

    /** A report for a debug line. */
    public static String describe(ServerLevel level, VillageFaction faction, BlockPos center) {
        StringBuilder sb = new StringBuilder();
        sb.append("sky village at ").append(center.m_123344_())
                .append(" of ").append(faction == null ? "<none>" : faction.id).append('\n');
        sb.append("  bridge: ").append(AircraftBridge.describe()).append('\n');
        sb.append("  fleet: ").append(SkyHangar.totalAt(center)).append('/')
                .append(VRConfig.COMMON.SKY_AIRCRAFT_MAX.get())
                .append("   tanks: ").append(TankStock.at(center)).append('/')
                .append(VRConfig.COMMON.SKY_TANK_MAX.get()).append('\n');
        for (AircraftBridge.Craft c : AircraftBridge.Craft.values()) {
            int has = SkyHangar.at(center, c);
            if (has > 0) sb.append("    ").append(c.name().toLowerCase()).append(" x").append(has).append('\n');
        }
        sb.append("  slipway: ").append(SkyHangar.isAssembling(center) ? "busy" : "idle")
          .append("   crew efficiency: ").append(Math.round(crewEfficiency(center, level.m_46467_()) * 100.0)).append("%\n");
        sb.append("  iron: ").append(faction == null ? 0 : VillageEquipmentStock.get(faction, "iron_ingot"))
                .append(" (called ").append(SkyVillages.ironLabel(faction)).append(")\n");
        sb.append("  awake: ").append(level.m_143340_(center)).append('\n');
        sb.append("  ground settlements left: ")
                .append(SkyVillages.groundSettlementsLeft(faction));
        return sb.toString();
    }

    /**
     * How well staffed the settlement's works is right now, as the tank factory crew
     * reports it; 1.0 if that cannot be read.
     */
    private static double crewEfficiency(BlockPos center, long now) {
        // Any failure, including a missing tank compat, makes the debug line show 100%.
        try {
            return TankFactoryCrew.efficiencyAt(center, now);
        } catch (Throwable t) {
            return 1.0;
        }
    }

    /**
     * Gives the registered works site at the hangar two default guard posts. Only a site
     * that has no posts of its own is touched.
     */
    private static void seedGuardPosts(ServerLevel level, VillageFaction faction, BlockPos works) {
        if (works == null) return;
        for (VillageProductionManager.Site s : VillageProductionManager.allSites()) {
            // Only the first site anchored exactly at the hangar is considered; the method returns
            // after it either way.
            if (s == null || s.anchor == null || !s.anchor.equals(works)) continue;
            if (!s.guardPosts.isEmpty()) return; // already set out, leave the posts alone
            // The two posts sit one block up and four blocks toward +z, on either side of the
            // hangar anchor.
            s.guardPosts.add(works.m_7918_(7, 1, 4));
            s.guardPosts.add(works.m_7918_(-6, 1, 4));
            VillageProductionManager.markDirtyExternal(level);
            FactoryGuards.forgetPosts(s);
            LogUtils.getLogger()
                    .info("[sky] seeded {} default guard post(s) at the hangar {}",
                            s.guardPosts.size(), works.m_123344_());
            return;
        }
    }
}
