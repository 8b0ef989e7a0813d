// Stand-in for Minecraft 1.20.1's EntityType: a factory for one kind of entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.function.BiFunction;

/** An entity type. */
public class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) { this.factory = factory; }

    /** create(level) */
    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }

    @Override public String toString() { return String.valueOf(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(this)); }

    /** VILLAGER / POTION, registered under their minecraft ids. */
    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ = reg("villager", new EntityType<>(net.minecraft.world.entity.npc.Villager::new));
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownPotion> f_20486_ = reg("potion", new EntityType<>(net.minecraft.world.entity.projectile.ThrownPotion::new));

    private static <T extends Entity> EntityType<T> reg(String id, EntityType<T> type) {
        net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation(id), type);
        return type;
    }
}
