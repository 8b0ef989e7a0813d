// Stand-in for Minecraft 1.20.1's HolderSet: a list of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** Holders, in order. */
public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> holders;

    private HolderSet(List<Holder<T>> holders) { this.holders = holders; }

    /** direct(holders) */
    public static <T> HolderSet<T> m_205800_(List<Holder<T>> holders) { return new HolderSet<>(List.copyOf(holders)); }

    @Override public Iterator<Holder<T>> iterator() { return holders.iterator(); }
}
