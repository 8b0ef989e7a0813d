// Stand-in for Minecraft 1.20.1's BiomeSource: the biomes a dimension can have.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

import java.util.Set;

/** The flat world's fixed biome source: plains only. */
public final class BiomeSource {
    /** possibleBiomes */
    public Set<Holder<Biome>> m_207840_() { return Set.of(Holder.PLAINS); }
}
