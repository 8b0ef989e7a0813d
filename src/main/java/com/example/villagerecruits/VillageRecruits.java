package com.example.villagerecruits;

import com.example.villagerecruits.armory.VillageAutoArmory;
import com.example.villagerecruits.armory.auto.RearmBudget;
import com.example.villagerecruits.client.VRClaimTeleport;
import com.example.villagerecruits.commands.VillageLeaderCommand;
import com.example.villagerecruits.commands.VrArmoryDiagCommand;
import com.example.villagerecruits.commands.VrContractsCommand;
import com.example.villagerecruits.commands.VrTechCommand;
import com.example.villagerecruits.commands.VrTroopMoveCommand;
import com.example.villagerecruits.commands.VrWikiCommand;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.MerchantPostSaveData;
import com.example.villagerecruits.data.MerchantSaveData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.world.BuiltinDatapacks;

import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;

import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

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
        VrArmoryDiagCommand.register(event);
        VillageLeaderCommand.register(event);
        VrTroopMoveCommand.register(event.getDispatcher());
        VrContractsCommand.register(event);
    }

    // ---- client

    /** Adds the village entries to each world map's claim menu. */
    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event)
    {
        if (event.getScreen() instanceof WorldMapScreen map) VRClaimTeleport.install(map.getContextMenu(), map);
    }

    // ---- ticks and stop

    /** The AI re-arm review, for the overworld (its cooldown is its own). */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;
        VillageAutoArmory.tick(ServerLifecycleHooks.getCurrentServer().m_129783_());
    }

    /** Forgets the in-memory review times and re-arm budgets. */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event)
    {
        VillageAutoArmory.reset();
        RearmBudget.reset();
    }

    // ---- saved data

    /**
     * Loads the factions and the merchants' settings and posts when the server starts
     * (events/VillageFactionWorldEvents does this on level load, but stays out of the build until the
     * other save data it loads exists).
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event)
    {
        VillageFactionSaveData.get(event.getServer().m_129783_());
        MerchantSaveData.get(event.getServer().m_129783_());
        MerchantPostSaveData.ensureLoaded(event.getServer().m_129783_());
    }
}
