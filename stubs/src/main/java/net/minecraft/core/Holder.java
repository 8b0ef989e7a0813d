// Stand-in for Minecraft 1.20.1's Holder: a registry entry with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

import java.util.Optional;

/** A held entry: its key when it is registered, and its value. */
public final class Holder<T> {
    /** The plains biome, all the flat world is made of. */
    public static final Holder<Biome> PLAINS = new Holder<>(ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")), new ResourceLocation("plains")), Biome.PLAINS);

    private final ResourceKey<T> key;
    private final T value;

    private Holder(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

    /** direct(value) */
    public static <T> Holder<T> m_205709_(T value) { return new Holder<>(null, value); }

    /** unwrapKey */
    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }

    /** value */
    public T m_203334_() { return value; }
}
