// Stand-in for Minecraft 1.20.1's LivingEntity: an entity with health.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity. */
public class LivingEntity extends Entity {
    private float health = 20F;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    /** getHealth / setHealth */
    public float m_21223_() { return health; }
}
