// Stand-in for the Laendli Transportation mod (laendli_transport): its main class, registering its armoured vehicle.
package com.laendli.transport;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Laendli Transportation, as far as the tank factories need it: a tank entity type. */
@Mod("laendli_transport")
public class LaendliTransport {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "laendli_transport");

    /** The battle tank. */
    public static final RegistryObject<EntityType<Entity>> TANK = ENTITY_TYPES.register("tank", () -> new EntityType<>(Entity::new));

    public LaendliTransport() {
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
