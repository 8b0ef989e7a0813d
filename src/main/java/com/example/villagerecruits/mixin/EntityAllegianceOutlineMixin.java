package com.example.villagerecruits.mixin;

import com.example.villagerecruits.client.CombatAllegiance;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The allegiance glow: a glowing entity's team colour is replaced by the
 * outline colour CombatAllegiance picks for it, when it picks one.
 */
@Mixin(Entity.class)
public abstract class EntityAllegianceOutlineMixin {

    /**
     * Both method names are listed with remap off, so the hook binds under either naming.
     */
    @Inject(method = {"m_19876_", "getTeamColor"}, at = @At("HEAD"),
            cancellable = true, remap = false)
    private void vr$allegianceOutline(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        if (!self.m_142038_()) return; // only entities that would glow anyway
        int color = CombatAllegiance.outlineColor(self);
        // -1 means CombatAllegiance has no colour for this entity, and the original team colour is
        // kept.
        if (color != -1) cir.setReturnValue(color);
    }
}
