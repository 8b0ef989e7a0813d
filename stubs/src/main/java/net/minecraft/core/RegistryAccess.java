// Stand-in for Minecraft 1.20.1's RegistryAccess: the level's registries; the stand-in's live in ForgeRegistries.
package net.minecraft.core;

/** Access to the registries (what a crafting result is read against). */
public interface RegistryAccess {
}
