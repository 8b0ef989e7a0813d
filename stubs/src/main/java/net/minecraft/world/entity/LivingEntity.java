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

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** hasLineOfSight: no solid block on the line between the two pairs of eyes (1.6 above the feet). */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != level) return false;
        double dx = other.m_20185_() - m_20185_(), dy = other.m_20186_() - m_20186_(), dz = other.m_20189_() - m_20189_();
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.m_274446_(new net.minecraft.world.phys.Vec3(m_20185_() + dx * t, m_20186_() + 1.6 + dy * t, m_20189_() + dz * t));
            if (!level.m_8055_(at).m_60795_()) return false;
        }
        return true;
    }
    /** yBodyRot */
    public float f_20883_;
}
