// Stand-in for Minecraft 1.20.1's LevelChunk: a 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.HashMap;
import java.util.Map;

/** A view of one chunk column of a level. */
public class LevelChunk {
    private final Level level;
    private final int chunkX, chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** getBlockState */
    public net.minecraft.world.level.block.state.BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }

    /** getBlockEntities: the block entities inside this chunk, by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> out = new HashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.blockEntities().entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() >> 4 == chunkX && p.m_123343_() >> 4 == chunkZ) out.put(p, e.getValue());
        }
        return out;
    }
}
