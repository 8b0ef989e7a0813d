package com.example.villagerecruits;

import com.example.villagerecruits.commands.VrTechCommand;
import com.example.villagerecruits.commands.VrWikiCommand;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.armory.auto.FactionIncome;
import com.example.villagerecruits.events.MobSpawnProtection;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.tanks.TankFactoryHeal;
import com.example.villagerecruits.tanks.TankStock;
import com.example.villagerecruits.world.BuiltinDatapacks;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.example.villagerecruits.world.VillageTerrainScan;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod: registers the config, the registries, the network channel, the built-in data packs and
 * the commands, and loads the factions when the server starts.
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
    }

    // ---- commands

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        VrWikiCommand.register(event.getDispatcher());
        VrTechCommand.register(event);
    }

    // ---- saved data

    /**
     * Loads the factions when the server starts (events/VillageFactionWorldEvents does this on level load,
     * but stays out of the build until the other save data it loads exists).
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event)
    {
        VillageFactionSaveData.get(event.getServer().m_129783_());
    }

    /** Forgets the production, tank, spawn-zone and terrain-scan state of this world once the server has stopped. */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event)
    {
        MobSpawnProtection.reset();
        TankStock.reset();
        TankFactoryHeal.reset();
        FactionIncome.reset();
        VillageTerrainScan.reset();
    }

    // ---- the overworld's upkeep

    /** Each tick: the offline terrain photographs and their chunk holds, the spawn zones, the production sites. */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event)
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (event.phase != TickEvent.Phase.END || server == null) return;
        ServerLevel level = server.m_129783_();
        VillageTerrainScan.tick(level);
        VillageChunkLoader.tick(level);
        MobSpawnProtection.tick(level);
        VillageProductionManager.tick(level);
    }
}
