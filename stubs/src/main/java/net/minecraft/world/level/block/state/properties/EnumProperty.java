// Stand-in for Minecraft 1.20.1's EnumProperty: a block-state property holding an enum value.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

/** The values of an enum. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    /**
     * No StringRepresentable bound, unlike the game.
     */
    protected EnumProperty(String name, Class<T> type) {
        super(name);
        this.values = List.of(type.getEnumConstants());
    }

    @Override public Collection<T> m_6908_() { return values; }
}
