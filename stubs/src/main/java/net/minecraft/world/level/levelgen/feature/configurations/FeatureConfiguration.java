// Stand-in for Minecraft 1.20.1's FeatureConfiguration.
package net.minecraft.world.level.levelgen.feature.configurations;

/** A feature's settings. */
public interface FeatureConfiguration {}
