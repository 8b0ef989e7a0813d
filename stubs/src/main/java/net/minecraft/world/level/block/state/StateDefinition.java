// Stand-in for Minecraft 1.20.1's StateDefinition: the properties a block declares.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** A block's states; the stand-in keeps them on the block's default state. */
public class StateDefinition<O, S> {
    private final Block owner;

    StateDefinition(Block owner) { this.owner = owner; }

    /** any: the block's default state. */
    @SuppressWarnings("unchecked")
    public S m_61090_() { return (S) owner.m_49966_(); }

    /** The builder a block's createBlockStateDefinition fills. */
    public static class Builder<O, S> {
        private final Block owner;

        public Builder(Block owner) { this.owner = owner; }

        /** add: each property starts at its first allowed value. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Builder<O, S> m_61104_(Property<?>... properties) {
            for (Property p : properties) owner.m_49966_().declare(p, (Comparable) p.m_6908_().iterator().next());
            return this;
        }

        /**
         * Builds no state per value combination, unlike the game.
         */
        public StateDefinition<O, S> build() { return new StateDefinition<>(owner); }
    }
}
