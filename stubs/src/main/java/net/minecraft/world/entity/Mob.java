// Stand-in for Minecraft 1.20.1's Mob: a living entity that may be kept from despawning.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob. No AI. */
public class Mob extends LivingEntity {
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }
}
