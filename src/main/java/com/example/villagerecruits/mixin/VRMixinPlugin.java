package com.example.villagerecruits.mixin;

import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * Gates mixins to mod presence.
 *
 * VehicleEngineMixin applies only when Immersive Aircraft is loaded.
 *
 * WariumAsyncTargetShimMixin applies only when one of the async-search
 * overwriters is loaded and Recruits does not already declare the async
 * target search itself.
 */
public class VRMixinPlugin implements IMixinConfigPlugin {

    private static final String SHIM =
            "com.example.villagerecruits.mixin.WariumAsyncTargetShimMixin";
    /**
     * This is a slash-separated internal name, the form getClassNode is given.
     */
    private static final String RECRUITS_TARGET =
            "com/talhanation/recruits/entities/AbstractRecruitEntity";
    private static final String ASYNC_METHOD = "searchForTargetsAsync";
    /**
     * The descriptor must match exactly; a searchForTargetsAsync with other parameters does not
     * count as present.
     */
    private static final String ASYNC_DESC = "(Lnet/minecraft/server/level/ServerLevel;)V";

    @Override
    public void onLoad(String mixinPackage) {}

    /**
     * Returning null keeps the refmap named in the mixin config.
     */
    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // This is checked before the SHIM test, so the engine mixin never reaches the default true
        // below.
        if (ENGINE_MIXIN.equals(mixinClassName)) {
            return isLoaded("immersive_aircraft");
        }
        // Every mixin other than the two gated ones always applies.
        if (!SHIM.equals(mixinClassName)) return true;
        if (!needsAsyncShim()) return false;
        // Recruits already carries the async hook: applying the shim would
        // double-inject.
        return !recruitsAlreadyHasAsync();
    }

    /** Mod ids whose presence calls for the async shim. */
    private static final String[] ASYNC_OVERWRITERS = {"recruitswr", "recruitstacz"};

    /**
     * Unlike needsAsyncShim, an unavailable mod list counts as the mod being present here.
     */
    private static boolean isLoaded(String modId) {
        try {
            return net.minecraftforge.fml.loading.LoadingModList.get()
                    .getModFileById(modId) != null;
        } catch (Throwable t) {
            // The mod list is unavailable: assume the mod is present.
            return true;
        }
    }

    private boolean needsAsyncShim() {
        try {
            net.minecraftforge.fml.loading.LoadingModList list =
                    net.minecraftforge.fml.loading.LoadingModList.get();
            // With no mod list, the shim is never applied.
            if (list == null) return false;
            for (String id : ASYNC_OVERWRITERS) {
                if (list.getModFileById(id) != null) return true;
            }
            return false;
        } catch (Throwable t) {
            // The mod list is unavailable: assume no overwriter.
            return false;
        }
    }

    /** True if Recruits core already declares searchForTargetsAsync. */
    private boolean recruitsAlreadyHasAsync() {
        try {
            org.objectweb.asm.tree.ClassNode node =
                    org.spongepowered.asm.service.MixinService.getService()
                            .getBytecodeProvider()
                            .getClassNode(RECRUITS_TARGET);
            // An unreadable class counts as not declaring the method, so the shim can still apply.
            if (node == null || node.methods == null) return false;
            for (org.objectweb.asm.tree.MethodNode m : node.methods) {
                if (ASYNC_METHOD.equals(m.name) && ASYNC_DESC.equals(m.desc)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    /**
     * Returning null adds no mixins beyond those in the config.
     */
    @Override
    public List<String> getMixins() { return null; }

    private static final String ENGINE_MIXIN =
            "com.example.villagerecruits.mixin.VehicleEngineMixin";

    @Override
    public void preApply(String targetClassName,
                         org.objectweb.asm.tree.ClassNode targetClass,
                         String mixinClassName,
                         org.spongepowered.asm.mixin.extensibility.IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName,
                          org.objectweb.asm.tree.ClassNode targetClass,
                          String mixinClassName,
                          org.spongepowered.asm.mixin.extensibility.IMixinInfo mixinInfo) {}
}
