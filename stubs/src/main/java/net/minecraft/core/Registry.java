// Stand-in for Minecraft 1.20.1's Registry: a Forge registry seen through the game's registry interface.
package net.minecraft.core;

import net.minecraftforge.registries.IForgeRegistry;

import java.util.Optional;

/** A registry of the game. */
public final class Registry<T> implements Iterable<T> {
    private final IForgeRegistry<T> entries;

    public Registry(IForgeRegistry<T> entries) { this.entries = entries; }

    /** asLookup */
    public HolderLookup.RegistryLookup<T> m_255303_() {
        return id -> Optional.ofNullable(entries.containsKey(id) ? entries.getValue(id) : null);
    }

    @Override public java.util.Iterator<T> iterator() { return entries.iterator(); }
}
