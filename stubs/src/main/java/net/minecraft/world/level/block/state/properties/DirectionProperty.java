// Stand-in for Minecraft 1.20.1's DirectionProperty: a block-state property holding a Direction.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

import java.util.Collection;
import java.util.List;

/** Some of the six directions. */
public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, Collection<Direction> values) {
        super(name);
        this.values = List.copyOf(values);
    }

    @Override public Collection<Direction> m_6908_() { return values; }
}
