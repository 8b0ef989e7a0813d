// Stand-in for Minecraft 1.20.1's Heightmap: the kinds of column height a level answers.
package net.minecraft.world.level.levelgen;

/** Column heights; the level computes them from its blocks. */
public class Heightmap {
    /** A kind of height: which blocks count as the top of a column. */
    public enum Types {
        WORLD_SURFACE_WG, OCEAN_FLOOR, WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether a column's top is at this state. */
        public boolean counts(net.minecraft.world.level.block.state.BlockState st) {
            if (this == WORLD_SURFACE) return !st.m_60795_();
            boolean solid = !st.m_60812_(null, null).m_83281_();
            if (this == OCEAN_FLOOR) return solid;
            boolean blocks = solid || !st.m_60819_().m_76178_();
            return this == MOTION_BLOCKING ? blocks : blocks && !st.m_204336_(net.minecraft.tags.BlockTags.f_13035_);
        }
    }
}
