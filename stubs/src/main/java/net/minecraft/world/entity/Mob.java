// Stand-in for Minecraft 1.20.1's Mob: a living entity that may be kept from despawning or leashed.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A mob. No AI. */
public class Mob extends LivingEntity {
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    /** isPersistenceRequired */
    public boolean m_21532_() { return persistenceRequired; }

    /** isLeashed: the stand-in has no leads. */
    public boolean m_21523_() { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }
}
