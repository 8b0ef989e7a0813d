// Stand-in for the Recruits mod's main class: registers its entity types and its faction events.
package com.talhanation.recruits;

import com.talhanation.recruits.init.ModEntityTypes;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The Recruits mod, as far as this stand-in goes. */
@Mod("recruits")
public class Main {
    public Main() {
        ModEntityTypes.ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        com.talhanation.recruits.init.ModBlocks.BLOCKS.register(FMLJavaModLoadingContext.get().getModEventBus());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.register(FactionEvents.class);
        FMLJavaModLoadingContext.get().getModEventBus().register(com.talhanation.recruits.client.ClientManager.class);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.register(com.talhanation.recruits.client.ClientManager.class);
    }
}
