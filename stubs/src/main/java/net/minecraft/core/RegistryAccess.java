// Stand-in for Minecraft 1.20.1's RegistryAccess: the server's registries by key.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistries;

/** The registries; the stand-in has the block registry. */
public class RegistryAccess {
    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        if (key.equals(Registries.f_256747_)) return (Registry<T>) new Registry<>(ForgeRegistries.BLOCKS);
        throw new IllegalStateException("Missing registry: " + key);
    }
}
