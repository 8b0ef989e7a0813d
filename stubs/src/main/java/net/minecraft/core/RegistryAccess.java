// Stand-in for Minecraft 1.20.1's RegistryAccess: the level's registries; the stand-in's live in ForgeRegistries.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistries;

/** Access to the registries (what a crafting result is read against); the stand-in has the block registry. */
public interface RegistryAccess {
    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    default <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        if (key.equals(Registries.f_256747_)) return (Registry<T>) new Registry<>(ForgeRegistries.BLOCKS);
        if (key.equals(Registries.f_256988_)) return (Registry<T>) new Registry<>(net.minecraft.data.worldgen.placement.OrePlacements.REGISTRY);
        throw new IllegalStateException("Missing registry: " + key);
    }
}
