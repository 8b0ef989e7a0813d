// Stand-in for the Recruits mod's ModEntityTypes: its recruit entity types.
package com.talhanation.recruits.init;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Recruit types, registered by the Recruits stand-in mod. */
public final class ModEntityTypes {
    private ModEntityTypes() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "recruits");

    public static final RegistryObject<EntityType<com.talhanation.recruits.entities.RecruitEntity>> RECRUIT = ENTITY_TYPES.register("recruit", () -> new EntityType<>(com.talhanation.recruits.entities.RecruitEntity::new));
    /**
     * In this stub the bowman, crossbowman and shieldman types all spawn a plain
     * AbstractRecruitEntity, unlike Recruits, where each of them has its own entity class.
     */
    public static final RegistryObject<EntityType<AbstractRecruitEntity>> BOWMAN = ENTITY_TYPES.register("bowman", () -> new EntityType<>(AbstractRecruitEntity::new));
    public static final RegistryObject<EntityType<AbstractRecruitEntity>> CROSSBOWMAN = ENTITY_TYPES.register("crossbowman", () -> new EntityType<>(AbstractRecruitEntity::new));
    public static final RegistryObject<EntityType<AbstractRecruitEntity>> RECRUIT_SHIELDMAN = ENTITY_TYPES.register("recruit_shieldman", () -> new EntityType<>(AbstractRecruitEntity::new));
    public static final RegistryObject<EntityType<com.talhanation.recruits.entities.VillagerNobleEntity>> VILLAGER_NOBLE = ENTITY_TYPES.register("villager_noble", () -> new EntityType<>(com.talhanation.recruits.entities.VillagerNobleEntity::new));
}
