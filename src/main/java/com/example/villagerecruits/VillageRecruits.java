package com.example.villagerecruits;

import com.example.villagerecruits.armory.VillageAutoArmory;
import com.example.villagerecruits.armory.auto.FactionIncome;
import com.example.villagerecruits.armory.auto.RearmBudget;
import com.example.villagerecruits.client.VRClaimTeleport;
import com.example.villagerecruits.commands.VillageLeaderCommand;
import com.example.villagerecruits.commands.VrArmoryDiagCommand;
import com.example.villagerecruits.commands.VrConnectorsCommand;
import com.example.villagerecruits.commands.VrContractsCommand;
import com.example.villagerecruits.commands.VrFixRoadLevelCommand;
import com.example.villagerecruits.commands.VrSkyCommand;
import com.example.villagerecruits.commands.VrTechCommand;
import com.example.villagerecruits.commands.VrTroopMoveCommand;
import com.example.villagerecruits.commands.VrWikiCommand;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.convoy.ConvoyData;
import com.example.villagerecruits.convoy.ConvoyManager;
import com.example.villagerecruits.data.ConvoySaveData;
import com.example.villagerecruits.data.LandingPadSaveData;
import com.example.villagerecruits.data.LaunchPointSaveData;
import com.example.villagerecruits.data.MerchantPostSaveData;
import com.example.villagerecruits.data.MerchantSaveData;
import com.example.villagerecruits.data.ServiceStationSaveData;
import com.example.villagerecruits.events.MobSpawnProtection;
import com.example.villagerecruits.events.RoadLevelWarning;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.sky.AirWingManager;
import com.example.villagerecruits.sky.CommissionGlow;
import com.example.villagerecruits.sky.LandingPads;
import com.example.villagerecruits.sky.LaunchPoints;
import com.example.villagerecruits.sky.SkyBridges;
import com.example.villagerecruits.sky.SkyHangar;
import com.example.villagerecruits.sky.SkyManager;
import com.example.villagerecruits.sky.SkyRetrofit;
import com.example.villagerecruits.sky.SkyRoadBounds;
import com.example.villagerecruits.sky.SkyStructurePlacer;
import com.example.villagerecruits.sky.SkyVillages;
import com.example.villagerecruits.sky.SkyWorks;
import com.example.villagerecruits.sky.service.ServicePadClaims;
import com.example.villagerecruits.sky.service.ServiceStations;
import com.example.villagerecruits.sky.service.ServiceTrust;
import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadScheduler;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;
import com.example.villagerecruits.structures.cityplan.ConnectorAudit;
import com.example.villagerecruits.structures.cityplan.FoundingCross;
import com.example.villagerecruits.structures.cityplan.RoadAudit;
import com.example.villagerecruits.structures.cityplan.RoadSegment;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.repair.UnfinishedBuildHeal;
import com.example.villagerecruits.structures.workers.PendingPlacementResolver;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.example.villagerecruits.tanks.TankFactoryHeal;
import com.example.villagerecruits.tanks.TankStock;
import com.example.villagerecruits.world.BuiltinDatapacks;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.example.villagerecruits.world.VillageTerrainScan;

import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The mod: registers the config, the registries, the network channel, the built-in data packs and
 * the commands, loads what the level load does not when the server starts, runs the overworld's ticks
 * that nothing else starts, and forgets each part's in-memory state once the server has stopped.
 */
@Mod(VillageRecruits.MODID)
public class VillageRecruits
{
    public static final String MODID = "village_recruits";

    public VillageRecruits()
    {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        VRConfig.register();
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        VRNetwork.register();
        modBus.register(BuiltinDatapacks.class);
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new RoadLevelWarning());
    }

    // ---- commands

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        VrWikiCommand.register(event.getDispatcher());
        VrTechCommand.register(event);
        VrArmoryDiagCommand.register(event);
        VrConnectorsCommand.register(event);
        VrFixRoadLevelCommand.register(event);
        VrContractsCommand.register(event);
        VillageLeaderCommand.register(event);
        VrTroopMoveCommand.register(event.getDispatcher());
        VrSkyCommand.register(event.getDispatcher());
    }

    // ---- client

    /** The client's handlers, registered on the client only: a dedicated server has no screens. */
    @Mod.EventBusSubscriber(modid = MODID, value = Dist.CLIENT)
    public static final class Client
    {
        /** Adds the village entries to each world map's claim menu. */
        @SubscribeEvent
        public static void onScreenInit(ScreenEvent.Init.Post event)
        {
            if (event.getScreen() instanceof WorldMapScreen map) VRClaimTeleport.install(map.getContextMenu(), map);
        }
    }

    // ---- saved data

    /**
     * Loads the merchants' settings and posts, the convoys, pads, launch points and service stations when
     * the server starts (events/VillageFactionWorldEvents loads the factions, city plans and terrain on
     * level load).
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event)
    {
        ServerLevel level = event.getServer().m_129783_();
        MerchantSaveData.get(level);
        MerchantPostSaveData.ensureLoaded(level);
        ConvoySaveData.get(level);
        LandingPadSaveData.ensureLoaded(level);
        LaunchPointSaveData.ensureLoaded(level);
        ServiceStationSaveData.ensureLoaded(level);
    }

    // ---- ticks

    /**
     * For the overworld: the AI re-arm review (its cooldown is its own), the offline terrain photographs
     * and their chunk holds, the spawn zones, the production sites, the villages' upkeep, and the sky.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event)
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (event.phase != TickEvent.Phase.END || server == null) return;
        ServerLevel level = server.m_129783_();
        VillageAutoArmory.tick(level);
        VillageTerrainScan.tick(level);
        VillageChunkLoader.tick(level);
        MobSpawnProtection.tick(level);
        VillageProductionManager.tick(level);
        cityTick(level);
        skyTick(level);
    }

    /**
     * Settles finished bookings and the builds builders finished every tick; every 100 ticks, in each
     * village a player is near, checks its roads and lays again those found gone (or lays its founding
     * cross when it has no plan), its connectors and its unfinished builds.
     */
    private static void cityTick(ServerLevel level)
    {
        PendingPlacementResolver.tick(level);
        VillageBuilderManager.followHandOffs();
        if (level.m_46467_() % 100 != 0) return;
        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            for (BlockPos center : VillageFactionManager.getAllCentersOfFaction(faction)) {
                if (!WorkerBuildDispatcher.isVillageOnline(level, center)) continue;
                CityPlan plan = CityPlanManager.getByCenter(center);
                if (VRConfig.COMMON.ROAD_HEAL_ENABLED.get()) {
                    if (plan != null) {
                        RoadAudit.auditPlan(level, plan, 4);
                        relayStreets(level, plan, 2);
                    } else {
                        RoadAudit.auditCross(level, center, 4);
                        FoundingCross.heal(level, center, 2);
                    }
                }
                if (plan != null && VRConfig.COMMON.CONNECTOR_AUDIT_ENABLED.get()) ConnectorAudit.auditPlan(level, plan, 2);
                UnfinishedBuildHeal.tick(level, faction, center);
            }
        }
    }

    /** Lays again, each from the height it keeps, up to {@code budget} of a plan's built streets not laid complete. */
    private static void relayStreets(ServerLevel level, CityPlan plan, int budget)
    {
        for (RoadSegment seg : plan.roads) {
            if (budget <= 0) return;
            if (!seg.built || seg.laidComplete || CityPlanManager.isGhost(seg)) continue;
            CityRoadPlanner.LayResult res = new CityRoadPlanner.LayResult();
            CityRoadPlanner.layStreet(level, plan, seg, seg.a.m_123342_(), res);
            if (res.laidAny()) {
                budget--;
                CityPlanManager.markDirtyExternal(level);
            }
        }
    }

    /** Flies the convoys, ends commission glows, takes launch markers back while they are switched off, runs the sky build loop and the air wing. */
    private static void skyTick(ServerLevel level)
    {
        ConvoyManager.tick(level);
        CommissionGlow.tick(level);
        LaunchPoints.sweepIfDisabled(level);
        if (level.m_46467_() % SkyManager.INTERVAL_TICKS == 0) SkyManager.tick(level);
        if (level.m_46467_() % AirWingManager.INTERVAL_TICKS == 0) AirWingManager.tick(level);
        AirWingManager.holdAltitude(level);
    }

    // ---- stop

    /** Forgets each part's in-memory state of this world once the server has stopped and saved it. */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event)
    {
        VillageAutoArmory.reset();
        RearmBudget.reset();
        RoadAudit.reset();
        ConnectorAudit.reset();
        UnfinishedBuildHeal.reset();
        PendingPlacementResolver.reset();
        VillageBuilderManager.reset();
        RoadScheduler.reset();
        RoadGenScheduler.reset();
        CityPlanManager.reset();
        MobSpawnProtection.reset();
        TankStock.reset();
        TankFactoryHeal.reset();
        FactionIncome.reset();
        VillageTerrainScan.reset();
        ConvoyData.reset();
        LandingPads.reset();
        LaunchPoints.reset();
        CommissionGlow.reset();
        SkyVillages.reset();
        SkyHangar.reset();
        SkyManager.reset();
        AirWingManager.reset();
        SkyBridges.reset();
        SkyRetrofit.reset();
        SkyRoadBounds.reset();
        SkyStructurePlacer.reset();
        SkyWorks.reset();
        ServicePadClaims.clear();
        ServiceTrust.reset();
        ServiceStations.STATIONS.clear();
    }
}
