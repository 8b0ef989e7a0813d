// Stand-in for Minecraft 1.20.1's OreConfiguration: the blocks an ore vein puts in place of rock, and its size.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.state.BlockState;

import java.util.List;

/** An ore vein's settings. */
public class OreConfiguration implements FeatureConfiguration {
    /** targetStates */
    public final List<TargetBlockState> f_161005_;
    /** size */
    public final int f_67839_;

    public OreConfiguration(List<TargetBlockState> targets, int size) {
        f_161005_ = targets;
        f_67839_ = size;
    }

    /** The ore block put in place of one kind of rock. */
    public static class TargetBlockState {
        /** state */
        public final BlockState f_161033_;

        public TargetBlockState(BlockState state) { f_161033_ = state; }
    }
}
