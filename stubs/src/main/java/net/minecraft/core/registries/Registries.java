// Stand-in for Minecraft 1.20.1's Registries: registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Keys of the game's registries. */
public final class Registries {
    private Registries() {}

    /** BLOCK */
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.m_135788_(new ResourceLocation("block"));
    /** PLACED_FEATURE */
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.placement.PlacedFeature>> f_256988_ =
            ResourceKey.m_135788_(new ResourceLocation("worldgen/placed_feature"));
}
