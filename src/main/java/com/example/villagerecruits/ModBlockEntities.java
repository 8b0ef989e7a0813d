/*
 * Registers the mod's block entity types through a Forge deferred register; the one type,
 * SKY_SPAWNER, builds SkySpawnerBlockEntity instances and is tied to the sky spawner block from
 * ModBlocks, so that block must already exist when this supplier runs.
 */
package com.example.villagerecruits;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import com.example.villagerecruits.blocks.SkySpawnerBlockEntity;

/** The mod's block entity types. */
public final class ModBlockEntities
{
    /**
     * Holds only static registry fields, so it is never instantiated.
     */
    private ModBlockEntities() {}

    /**
     * Creates nothing until VillageRecruits attaches it to the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, VillageRecruits.MODID);

    /**
     * The supplier runs lazily during registration, so ModBlocks.SKY_SPAWNER.get() is only called
     * once the block registry is filled.
     */
    public static final RegistryObject<BlockEntityType<SkySpawnerBlockEntity>> SKY_SPAWNER = BLOCK_ENTITIES.register("sky_spawner",
            () -> BlockEntityType.Builder.m_155273_(SkySpawnerBlockEntity::new, ModBlocks.SKY_SPAWNER.get()).m_58966_(null));
}
