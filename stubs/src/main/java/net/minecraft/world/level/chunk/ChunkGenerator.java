// Stand-in for Minecraft 1.20.1's ChunkGenerator: here only its biome source.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

/** The flat world's generator. */
public final class ChunkGenerator {
    private final BiomeSource biomes = new BiomeSource();

    /** getBiomeSource */
    public BiomeSource m_62218_() { return biomes; }
}
