// Stand-in for Minecraft 1.20.1's EntityType: a factory for one kind of entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.function.BiFunction;

/** An entity type. */
public class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) { this(factory, MobCategory.MISC); }

    private final MobCategory category;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, MobCategory category) { this.factory = factory; this.category = category; }

    /** getCategory */
    public MobCategory m_20674_() { return category; }

    // ---- vanilla's mobs the jobs spawn
    public static final EntityType<net.minecraft.world.entity.monster.Monster> f_20501_ =
            reg("zombie", net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER);
    /**
     * The cow here and the bat below both build a plain Mob, unlike Minecraft, whose cow and bat
     * types build Cow and Bat entities.
     */
    public static final EntityType<Mob> f_20557_ = reg("cow", Mob::new, MobCategory.CREATURE);
    public static final EntityType<Mob> f_20549_ = reg("bat", Mob::new, MobCategory.AMBIENT);
    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ =
            reg("villager", net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC);

    private static <T extends Entity> EntityType<T> reg(String id, BiFunction<EntityType<T>, Level, T> factory, MobCategory category) {
        EntityType<T> type = new EntityType<>(factory, category);
        net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation(id), type);
        return type;
    }

    /** create(level) */
    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }

    @Override public String toString() { return String.valueOf(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(this)); }

    /** POTION, the thrown splash potion */
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownPotion> f_20486_ =
            reg("potion", net.minecraft.world.entity.projectile.ThrownPotion::new, MobCategory.MISC);
}
