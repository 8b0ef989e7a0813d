// Stand-in for Minecraft 1.20.1's BiomeGenerationSettings: a biome's placed features by decoration step.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import java.util.ArrayList;
import java.util.List;

/** Features per step; the stand-in's biomes place their ores in one step. */
public final class BiomeGenerationSettings {
    private final List<PlacedFeature> ores;

    /** Keeps the list itself: the biomes and the ore features are made in either order. */
    public BiomeGenerationSettings(List<PlacedFeature> ores) { this.ores = ores; }

    /** features */
    public List<HolderSet<PlacedFeature>> m_47818_() {
        List<Holder<PlacedFeature>> held = new ArrayList<>();
        for (PlacedFeature f : ores) held.add(Holder.m_205709_(f));
        return List.of(HolderSet.m_205800_(held));
    }
}
