package com.example.villagerecruits.mixin;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.events.MusketCompatFlag;
import com.example.villagerecruits.firearms.musket.MusketBallistics;
import com.example.villagerecruits.firearms.musket.MusketBullets;
import com.example.villagerecruits.firearms.musket.MusketRifling;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Firearms adjustments for the musket mod, applied when a bullet is shot:
 *
 * 1. Loft correction. The arrow-style up-loft is taken off the vertical aim
 *    and the bullet's gravity drop over the range is added instead (only
 *    when MUSKET_FIX_AI_LOFT is enabled).
 *
 * 2. Rifled spread. The inaccuracy is scaled by the weapon's rifling spread
 *    factor; a factor of 1 or more leaves it unchanged.
 */
@Mixin(Projectile.class)
public abstract class ProjectileRifleSpreadMixin {

    /**
     * Among the double parameters, ordinal 1 is y, the vertical aim component.
     */
    @ModifyVariable(
            method = {"m_6686_(DDDFF)V", "shoot(DDDFF)V"},
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1,
            remap = false
    )
    private double vr$unloftBullet(double y, double x, double yIgnored,
                                   double z, float velocity, float inaccuracy) {
        if (!MusketCompatFlag.MUSKET_MOD_PRESENT) return y;
        if (!MusketBullets.isBullet((Projectile) (Object) this)) return y;
        if (!com.example.villagerecruits.config.VRConfig.COMMON.MUSKET_FIX_AI_LOFT.get()) return y;
        // This is the horizontal distance only. With zero range or no positive velocity the flight
        // time has no meaning, so y passes through unchanged.
        double range = Math.sqrt(x * x + z * z);
        if (range <= 0.0D || velocity <= 0.0F) return y;
        // remove the arrow loft, add the bullet's gravity drop over the flight time
        double arrowLoft = range * 0.065D;
        double ticks = range / (double) velocity;
        // Example: range 20 at velocity 4 is 5 ticks, so drop = 0.5 * g * 25 = 12.5 g.
        double drop = 0.5D * MusketBallistics.bulletGravityPerTick() * ticks * ticks;
        return y - arrowLoft + drop;
    }

    /**
     * Among the float parameters, ordinal 1 is inaccuracy; velocity is ordinal 0.
     */
    @ModifyVariable(
            method = {"m_6686_(DDDFF)V", "shoot(DDDFF)V"},
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1,
            remap = false
    )
    private float vr$rifledSpread(float inaccuracy) {
        if (!MusketCompatFlag.MUSKET_MOD_PRESENT) return inaccuracy;
        // Zero or negative inaccuracy is returned as is.
        if (inaccuracy <= 0.0F) return inaccuracy;
        Projectile self = (Projectile) (Object) this;
        if (!MusketBullets.isBullet(self)) return inaccuracy;
        ItemStack weapon = MusketBullets.weaponOf(self);
        float factor = MusketRifling.spreadFactorFor(weapon);
        // A factor never widens the spread. For example, a factor of 0.5 turns an inaccuracy of 2
        // into 1.
        return factor >= 1F ? inaccuracy : inaccuracy * factor;
    }

}
