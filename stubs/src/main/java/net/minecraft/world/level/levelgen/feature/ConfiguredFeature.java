// Stand-in for Minecraft 1.20.1's ConfiguredFeature: a feature with its configuration.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** feature (its id) / config */
public record ConfiguredFeature<FC extends FeatureConfiguration, F>(F f_65377_, FC f_65378_) {}
