// Stand-in for the Workers mod's ModEntityTypes: its merchant, builder and work-area entity types.
package com.talhanation.workers.init;

import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.MerchantEntity;
import com.talhanation.workers.entities.workarea.BuildArea;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Worker types, registered by the Workers stand-in mod. */
public final class ModEntityTypes {
    private ModEntityTypes() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "workers");

    public static final RegistryObject<EntityType<MerchantEntity>> MERCHANT = ENTITY_TYPES.register("merchant", () -> new EntityType<>(MerchantEntity::new));
    public static final RegistryObject<EntityType<BuilderEntity>> BUILDER = ENTITY_TYPES.register("builder", () -> new EntityType<>(BuilderEntity::new));
    public static final RegistryObject<EntityType<BuildArea>> BUILD_AREA = ENTITY_TYPES.register("build_area", () -> new EntityType<>(BuildArea::new));
}
