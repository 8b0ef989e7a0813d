// Stand-in for Minecraft 1.20.1's ChunkGenerator: its biome source and the flat world's ground height.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

/** The flat world's generator. */
public final class ChunkGenerator {
    private final BiomeSource biomes = new BiomeSource();

    /** getBiomeSource */
    public BiomeSource m_62218_() { return biomes; }

    /** getBaseHeight: one above the generated ground, the grass at y 64, whatever has been built since. */
    public int m_214096_(int x, int z, net.minecraft.world.level.levelgen.Heightmap.Types type,
                         net.minecraft.world.level.LevelHeightAccessor level, net.minecraft.world.level.levelgen.RandomState random) {
        return 65;
    }
}
