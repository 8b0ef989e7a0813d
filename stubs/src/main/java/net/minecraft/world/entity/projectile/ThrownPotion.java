// Stand-in for Minecraft 1.20.1's ThrownPotion: a splash potion that flies, lands on a block or an entity, and splashes.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A thrown splash potion. */
public class ThrownPotion extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    /** Thrown by {@code shooter}, from just below its eyes. */
    public ThrownPotion(Level level, LivingEntity shooter) {
        this(EntityType.f_20486_, level);
        m_5602_(shooter);
        m_7678_(shooter.m_20185_(), shooter.m_20186_() + 1.52, shooter.m_20189_(), 0, 0);
    }

    /** setItem */
    public void m_37446_(ItemStack stack) { item = stack.m_41777_(); }

    /** tick: moves, then splashes on the first entity or solid block it meets. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 next = new Vec3(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_7678_(next.f_82479_, next.f_82480_, next.f_82481_, 0, 0);
        motion = new Vec3(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - 0.05, motion.f_82481_ * 0.99);
        AABB here = new AABB(next.f_82479_ - 0.125, next.f_82480_ - 0.125, next.f_82481_ - 0.125, next.f_82479_ + 0.125, next.f_82480_ + 0.125, next.f_82481_ + 0.125);
        boolean hitEntity = !level.m_6443_(LivingEntity.class, here.m_82400_(2.0), e -> e != m_19749_() && e.m_20191_().m_82381_(here)).isEmpty();
        boolean hitBlock = !level.m_8055_(BlockPos.m_274446_(next)).m_60795_();
        if (hitEntity || hitBlock || f_19797_ > 200) splash();
    }

    /** The splash: each living entity within 4 blocks gets the potion's effects, weaker with distance. */
    private void splash() {
        for (LivingEntity e : level.m_45976_(LivingEntity.class, m_20191_().m_82400_(4.0))) {
            double d = m_20280_(e);
            if (d >= 16.0) continue;
            double scale = 1.0 - Math.sqrt(d) / 4.0;
            for (MobEffectInstance inst : PotionUtils.m_43547_(item)) {
                if (inst.m_19544_().m_8093_()) inst.m_19544_().m_19461_(e, inst.m_19564_(), scale);
                else e.m_7292_(new MobEffectInstance(inst.m_19544_(), (int) (scale * inst.m_19557_() + 0.5), inst.m_19564_()));
            }
        }
        m_146870_();
    }
}
