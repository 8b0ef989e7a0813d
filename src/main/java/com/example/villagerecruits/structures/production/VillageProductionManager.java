package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.armory.auto.FactionIncome;
import com.example.villagerecruits.data.TankSaveData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.data.VillageProductionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.structures.VillageFireProtection;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.example.villagerecruits.tanks.FactoryReport;
import com.example.villagerecruits.tanks.TankFactoryHeal;
import com.example.villagerecruits.tanks.TankStock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The production sites of every village, by anchor, and the production cycle
 * that runs them: every {@link #CYCLE_TICKS} a mine of a village nobody is
 * near pays its seam, a tank factory starts a hull and pushes its report, the
 * tank factory plots are healed or adopted, and every faction's measured
 * income closes its cycle.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageProductionManager {

    private VillageProductionManager() {}

    /** Ticks of one production cycle (the economy cycle the factory report counts in). */
    public static final int CYCLE_TICKS = 3_000;

    /** One production site. */
    public static final class Site {
        public final String factionId;
        public final BlockPos center, anchor;
        public final ProductionSubtype subtype;
        /** Rotation of the blueprint, or -1 when the site has no shared slot. */
        public final int rotation;
        public final String structureKey;
        /** A mine's seam, rolled once by {@link MineSeams} and kept: drop ids and their per-cycle rates. */
        public List<String> seamIds;
        public List<Double> seamRates;
        /** A tank factory's machinists (slot 0 the foreman): who, since when, and when each was lost (0 = not lost). */
        public final UUID[] crewIds = new UUID[3];
        public final long[] crewSince = new long[3];
        public final long[] crewDeadSince = new long[3];
        /** When the site's hired worker was lost, 0 when not. */
        public long workerDeadSince;
        /** Where the site's guards stand. */
        public final List<BlockPos> guardPosts = new ArrayList<>();

        public Site(String factionId, BlockPos center, BlockPos anchor, ProductionSubtype subtype, int rotation, String structureKey) {
            this.factionId = factionId;
            this.center = center;
            this.anchor = anchor;
            this.subtype = subtype;
            this.rotation = rotation;
            this.structureKey = structureKey;
        }
    }

    /** Anchor -> site. */
    public static final Map<BlockPos, Site> SITES = new LinkedHashMap<>();

    // ---- the register

    /** Registers (or replaces) the site at {@code anchor}. */
    public static Site registerSite(ServerLevel level, String factionId, BlockPos center, BlockPos anchor,
                                    ProductionSubtype subtype, int rotation, String structureKey) {
        if (anchor == null || subtype == null) return null;
        if (level != null) VillageProductionSaveData.get(level); // loaded first, so the load cannot drop the new site
        Site site = new Site(factionId, center, anchor.m_7949_(), subtype, rotation, structureKey);
        SITES.put(site.anchor, site);
        markDirtyExternal(level);
        return site;
    }

    public static Collection<Site> allSites() {
        return SITES.values();
    }

    /** The sites of one faction. */
    public static List<Site> sitesOf(String factionId) {
        List<Site> out = new ArrayList<>();
        for (Site s : SITES.values()) if (s.factionId != null && s.factionId.equals(factionId)) out.add(s);
        return out;
    }

    public static void removeSiteAt(ServerLevel level, BlockPos anchor) {
        if (anchor != null && SITES.remove(anchor.m_7949_()) != null) markDirtyExternal(level);
    }

    /** Marks the sites changed, to be saved. */
    public static void markDirtyExternal(ServerLevel level) {
        if (level != null) VillageProductionSaveData.get(level).m_77762_();
    }

    public static void reset() {
        SITES.clear();
    }

    // ---- the production cycle

    /** Each server tick of the overworld: tanks leave the line; each cycle, the sites work. */
    public static void tick(ServerLevel level) {
        VillageProductionSaveData.get(level);
        TankSaveData.get(level);
        TankStock.completeAssemblies(level);
        if (level.m_46467_() % CYCLE_TICKS != 0) return;
        for (Site site : new ArrayList<>(SITES.values())) {
            VillageFaction f = VillageFactionManager.getFaction(site.factionId);
            if (f == null || site.center == null) continue;
            if (site.subtype == ProductionSubtype.MINE && !WorkerBuildDispatcher.isVillageOnline(level, site.center)) {
                MineSeams.credit(level, f, site, 1.0);
            } else if (site.subtype == ProductionSubtype.TANK_FACTORY) {
                TankStock.build(level, f, site.center);
                FactoryReport.pushLive(level, site, f);
            }
        }
        for (CityPlan plan : new ArrayList<>(CityPlanManager.getAll().values())) {
            TankFactoryHeal.check(level, plan);
            TankFactoryHeal.adoptStandingWorks(level, plan);
        }
        for (VillageFaction f : new ArrayList<>(VillageFactionManager.getAllFactions())) FactionIncome.endCycle(level, f);
        VillageFactionSaveData.get(level).m_77762_(); // the measured rates moved
    }

    // ---- meeting the factory

    /** A member of the owning faction right-clicking inside a tank factory gets its report. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
        String team = player.m_5647_() == null ? null : player.m_5647_().m_5758_();
        for (Site site : SITES.values()) {
            if (site.subtype != ProductionSubtype.TANK_FACTORY || team == null || !team.equals(site.factionId)) continue;
            if (!VillageFireProtection.inFootprint(site, event.getPos())) continue;
            VillageFaction f = VillageFactionManager.getFaction(site.factionId);
            if (f != null) VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), FactoryReport.build(level, site, f));
            return;
        }
    }
}
