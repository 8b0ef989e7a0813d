// Stand-in for the Workers mod's main class: registers its entity types.
package com.talhanation.workers;

import com.talhanation.workers.init.ModEntityTypes;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The Workers mod, as far as this stand-in goes. */
@Mod("workers")
public class WorkersMain {
    public WorkersMain() {
        ModEntityTypes.ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
