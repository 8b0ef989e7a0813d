// Stand-in for Minecraft 1.20.1's Biome.
package net.minecraft.world.level.biome;

/** A biome; the stand-in knows them by key only. */
public final class Biome {
    private Biome() {}
}
