package com.example.villagerecruits.mixin;

import com.talhanation.workers.entities.workarea.BuildArea;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches the build-area material bill per structure NBT.
 *
 * The cache serves a COPY (callers may mutate the list) and keys on the
 * getStructureNBT() reference, so a replaced CompoundTag invalidates the
 * entry. setStructureNBT also drops it explicitly. Everything is wrapped in
 * catch(Throwable) and silently falls back to the uncached recompute on any
 * surprise.
 */
@Mixin(value = BuildArea.class, remap = false)
public abstract class BuildAreaMaterialsCacheMixin {

    @Shadow public abstract CompoundTag getStructureNBT();

    /**
     * Identity key: the CompoundTag reference the cached bill was built from. It is compared with
     * != so an equal but replaced tag misses the cache.
     */
    @Unique private CompoundTag village_recruits$materialsKey;
    @Unique private List<ItemStack> village_recruits$materials;

    @Inject(method = "getRequiredMaterials()Ljava/util/List;", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void village_recruits$serveMaterials(
            CallbackInfoReturnable<List<ItemStack>> cir) {
        try {
            // Nothing is cached yet, or the last store failed, so the original method runs.
            if (village_recruits$materials == null) return;
            if (village_recruits$materialsKey != getStructureNBT()) return;
            // A fresh copy is handed out each time, so a caller mutating the list or its stacks
            // cannot change the cached bill.
            cir.setReturnValue(village_recruits$copyBill(village_recruits$materials));
        } catch (Throwable ignored) {
            // the uncached recompute is always there
        }
    }

    @Inject(method = "getRequiredMaterials()Ljava/util/List;", at = @At("RETURN"),
            remap = false)
    private void village_recruits$rememberMaterials(
            CallbackInfoReturnable<List<ItemStack>> cir) {
        try {
            List<ItemStack> out = cir.getReturnValue();
            // A null result is never cached, so the next call recomputes.
            if (out == null) return;
            village_recruits$materials = village_recruits$copyBill(out);
            village_recruits$materialsKey = getStructureNBT();
        } catch (Throwable ignored) {
            // Clearing the bill is enough to disable the entry, because the HEAD check tests it
            // first.
            village_recruits$materials = null;
        }
    }

    @Unique
    private List<ItemStack> village_recruits$copyBill(List<ItemStack> src) {
        List<ItemStack> out = new ArrayList<>(src.size());
        // Null entries are dropped, so a served bill can be shorter than the list first returned.
        for (ItemStack s : src) if (s != null) out.add(s.m_41777_());
        return out;
    }

    @Inject(method = "setStructureNBT", at = @At("TAIL"), remap = false)
    private void village_recruits$dropMaterials(CompoundTag tag, CallbackInfo ci) {
        // Clearing both fields forces a recompute on the next call, even if the same tag instance
        // was passed back in.
        village_recruits$materials = null;
        village_recruits$materialsKey = null;
    }
}
