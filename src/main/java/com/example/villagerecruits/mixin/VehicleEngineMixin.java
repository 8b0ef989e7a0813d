/*
 * Overrides the engine-start permission check on the aircraft vehicle class. Any recruit entity
 * gets true, and every other caller falls through to the vehicle's own rule. The first call, from
 * any vehicle, writes one info log line with the entity type and the recruit result.
 */
package com.example.villagerecruits.mixin;

import com.mojang.logging.LogUtils;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets recruits turn on Immersive Aircraft vehicle engines. The first call
 * is logged once.
 */
@Mixin(targets = "immersive_aircraft.entity.VehicleEntity", remap = false)
public class VehicleEngineMixin {
    /**
     * Static, so the flag is shared by every vehicle instance, and once one call sets it no later
     * call logs.
     */
    private static boolean vr$announced = false;

    @Inject(method = "canTurnOnEngine", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void vr$recruitsCanStartEngines(Entity entity,
                                             CallbackInfoReturnable<Boolean> cir) {
        boolean recruit = entity instanceof AbstractRecruitEntity;
        if (!vr$announced) {
            vr$announced = true;
            LogUtils.getLogger().info(
                "[sky] VehicleEngineMixin ACTIVE - first call with {} -> recruit={}",
                entity == null ? "null" : entity.m_6095_().toString(), recruit);
        }
        // Only recruits get a forced answer. For any other entity, including null, the original
        // method decides.
        if (recruit) {
            cir.setReturnValue(true);
        }
    }
}
