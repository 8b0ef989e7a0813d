package com.example.villagerecruits.structures;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Trees in the way of a road or a building: recognising their blocks, and felling a whole tree. */
public final class TreeRemoval {

    private TreeRemoval() {}

    /** The most blocks one felling removes. */
    private static final int MAX_BLOCKS = 512;

    /** A log, a leaf or a mangrove root. */
    public static boolean isTreePart(BlockState st) {
        return st != null && (st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13035_)
                || st.m_60713_(Blocks.f_220833_));
    }

    /** Removes the tree block at {@code pos} and every tree block touching it, up to {@link #MAX_BLOCKS}. */
    public static int fell(ServerLevel level, BlockPos pos) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        todo.add(pos.m_7949_());
        int removed = 0;
        while (!todo.isEmpty() && removed < MAX_BLOCKS) {
            BlockPos p = todo.poll();
            if (!seen.add(p) || !isTreePart(level.m_8055_(p))) continue;
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
            removed++;
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) todo.add(p.m_7918_(dx, dy, dz));
        }
        return removed;
    }
}
