// Stand-in for Minecraft 1.20.1's HolderGetter: looks registry entries up by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

/** Entries of one registry by id. */
public interface HolderGetter<T> {
    /** The entry with this id, if the registry has it. */
    Optional<T> byId(ResourceLocation id);
}
