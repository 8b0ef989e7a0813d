// Stand-in for Minecraft 1.20.1's LivingEntity: an entity with health.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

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

    // ---- effects, the damage path, death (the battle parts)

    private final java.util.Map<MobEffect, MobEffectInstance> effects = new java.util.LinkedHashMap<>();
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    private final net.minecraft.world.entity.ai.Brain<LivingEntity> brain = new net.minecraft.world.entity.ai.Brain<>();

    /** getMaxHealth / isDeadOrDying / heal */
    public float m_21233_() { return 20F; }
    public boolean m_21224_() { return health <= 0F; }
    public void m_5634_(float amount) { if (health > 0F) health = Math.min(m_21233_(), health + amount); }

    /** addEffect: an instant effect acts at once, others run for their duration. */
    public boolean m_7292_(MobEffectInstance e) {
        if (e.m_19544_().m_8093_()) { e.m_19544_().m_19461_(this, e.m_19564_(), 1.0); return true; }
        effects.put(e.m_19544_(), e);
        return true;
    }

    /** getEffect / hasEffect / removeEffect / getActiveEffects */
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public java.util.Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    @Override public boolean m_142038_() { return super.m_142038_() || effects.containsKey(MobEffects.f_19619_); }

    /** getLastHurtByMob / its tick stamp / getLastHurtMob / its tick stamp */
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }

    /** getMainHandItem: empty unless the entity holds something. */
    public net.minecraft.world.item.ItemStack m_21205_() { return net.minecraft.world.item.ItemStack.f_41583_; }

    /** getBrain */
    public net.minecraft.world.entity.ai.Brain<?> m_6274_() { return brain; }

    /** hurt: Forge's attack event first (cancel = no hit), then the damage, the last-hurt stamps and death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_21224_() || m_213877_()) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        net.minecraftforge.event.entity.living.LivingHurtEvent hurtEvent = new net.minecraftforge.event.entity.living.LivingHurtEvent(this, source, amount);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(hurtEvent)) return false;
        amount = hurtEvent.getAmount();
        health = Math.max(0F, health - amount);
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.f_19797_;
        }
        if (health <= 0F) m_6667_(source);
        return true;
    }

    /** die: Forge's death event (cancel = stays), then a killed entity leaves the level; players stay. */
    public void m_6667_(DamageSource source) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (!(this instanceof net.minecraft.world.entity.player.Player)) m_146870_();
    }

    /** tick: the effects run down; a hurter is forgotten once dead or after 100 ticks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(e -> !e.tickDown());
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
    }

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        tag.m_128350_("Health", health);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (MobEffectInstance e : effects.values()) {
            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            t.m_128359_("Id", e.m_19544_().toString());
            t.m_128405_("Duration", e.m_19557_());
            list.add(t);
        }
        if (!list.isEmpty()) tag.m_128365_("ActiveEffects", list);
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
