package com.example.villagerecruits.firearms.musket;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * MusketMod's bullets: which projectiles are bullets, and the gun that fired one.
 */
public final class MusketBullets {

    private MusketBullets() {}

    /** True for a projectile of MusketMod's. */
    public static boolean isBullet(Projectile p) {
        var id = ForgeRegistries.ENTITY_TYPES.getKey(p.m_6095_());
        return id != null && "musketmod".equals(id.m_135827_());
    }

    /** The item in the shooter's main hand, or empty. */
    public static ItemStack weaponOf(Projectile p) {
        Entity owner = p.m_19749_();
        return owner instanceof LivingEntity le ? le.m_21205_() : ItemStack.f_41583_;
    }
}
