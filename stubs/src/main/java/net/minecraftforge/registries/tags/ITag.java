// Stand-in for Forge's ITag: the members of one tag.
package net.minecraftforge.registries.tags;

/** A tag of registry values. */
public interface ITag<V> {
    boolean contains(V value);
}
