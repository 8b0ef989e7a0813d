// Stand-in for Minecraft 1.20.1's MobEffect: a status effect; instant ones (healing) act once.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** A status effect by id. */
public class MobEffect {
    private final String id;
    private final boolean instant;

    public MobEffect(String id, boolean instant) { this.id = id; this.instant = instant; }

    /** isInstantenous */
    public boolean m_8093_() { return instant; }

    /** applyInstantenousEffect, for a splash at {@code scale} of full strength: instant health heals 4 per level. */
    public void m_19461_(LivingEntity target, int amplifier, double scale) {
        if (this == MobEffects.f_19601_) target.m_5634_((float) (int) (scale * (4 << amplifier) + 0.5));
    }

    @Override public String toString() { return id; }
}
