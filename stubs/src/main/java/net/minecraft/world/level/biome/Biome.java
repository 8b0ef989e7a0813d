// Stand-in for Minecraft 1.20.1's Biome: the features it places.
package net.minecraft.world.level.biome;

import net.minecraft.data.worldgen.placement.OrePlacements;

/** A biome. */
public final class Biome {
    /** Plains, placing vanilla's common overworld ores (all but emerald, which only mountains place). */
    public static final Biome PLAINS = new Biome(new BiomeGenerationSettings(OrePlacements.COMMON));

    private final BiomeGenerationSettings generation;

    private Biome(BiomeGenerationSettings generation) { this.generation = generation; }

    /** getGenerationSettings */
    public BiomeGenerationSettings m_47536_() { return generation; }
}
