/*
 * Adds a veto in front of the bed-sleeping behaviour's start check: it answers false when the
 * entity is null or the memory it reads is empty, and otherwise lets the behaviour's own check
 * run.
 */
package com.example.villagerecruits.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.SleepInBed;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * No bed, no sleep: SleepInBed refuses to start when the entity is missing
 * or has no home memory left.
 */
@Mixin(SleepInBed.class)
public abstract class SleepInBedHomeGuardMixin {

    @Inject(method = {"m_6114_", "checkExtraStartConditions"},
            at = @At("HEAD"), cancellable = true)
    private void vr$refuseWhenHomeIsGone(ServerLevel level, LivingEntity entity,
                                         CallbackInfoReturnable<Boolean> cir) {
        // Returning without setting a value hands the decision back to the original method, so
        // this guard can only stop sleep from starting and never forces it to start.
        if (entity != null
                && !entity.m_6274_().m_21952_(MemoryModuleType.f_26359_).isEmpty()) return;
        cir.setReturnValue(false);
    }
}
