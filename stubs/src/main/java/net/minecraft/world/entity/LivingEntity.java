// Stand-in for Minecraft 1.20.1's LivingEntity: an entity with health.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity. */
public class LivingEntity extends Entity {
    private float health = 20F;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    /** getHealth / setHealth */
    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = h; }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }
}
