// Stand-in for Immersive Aircraft's tiny TNT: a dropped bomb whose fuse burns down, then it hurts what is near.
package immersive_aircraft.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A small bomb. */
public class TinyTNTEntity extends Entity {
    private static final double RADIUS = 4.0;
    private static final float DAMAGE = 6F;
    private int fuse = 20;

    public TinyTNTEntity(EntityType<?> type, Level level) { super(type, level); }

    /** tick: at the end of the fuse, every living thing within four blocks is hurt by it, and it is gone. */
    @Override
    public void m_8119_() {
        if (level.m_5776_() || --fuse > 0) return;
        AABB box = new AABB(m_20185_() - RADIUS, m_20186_() - RADIUS, m_20189_() - RADIUS, m_20185_() + RADIUS, m_20186_() + RADIUS, m_20189_() + RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, e -> true)) e.m_6469_(new DamageSource("minecraft:explosion", this, null), DAMAGE);
        m_146870_();
    }
}
