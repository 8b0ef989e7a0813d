// Stand-in for Minecraft 1.20.1's HolderLookup and its RegistryLookup.
package net.minecraft.core;

/** A lookup of a registry's entries. */
public interface HolderLookup<T> extends HolderGetter<T> {
    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {}
}
