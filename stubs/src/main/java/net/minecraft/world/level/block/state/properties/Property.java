// Stand-in for Minecraft 1.20.1's Property: a named block-state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A block-state property; states compare its values with {@code equals}. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    /** getPossibleValues */
    public abstract Collection<T> m_6908_();

    @Override public String toString() { return name; }
}
