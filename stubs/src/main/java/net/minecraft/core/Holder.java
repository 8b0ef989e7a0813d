// Stand-in for Minecraft 1.20.1's Holder: a registry entry with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

import java.util.Optional;

/** A held entry; the stand-in holds biomes. */
public final class Holder<T> {
    /** The plains biome, all the flat world is made of. */
    public static final Holder<Biome> PLAINS = new Holder<>(ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")), new ResourceLocation("plains")));

    private final ResourceKey<T> key;

    private Holder(ResourceKey<T> key) { this.key = key; }

    /** unwrapKey */
    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
}
