// Stand-in for Minecraft 1.20.1's ChunkSource: hands out a level's chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** The chunks of a level; in the stand-in every chunk of the flat world is loaded. */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) { this.level = level; }

    private final ChunkGenerator generator = new ChunkGenerator();

    /** getGenerator */
    public ChunkGenerator m_8481_() { return generator; }

    /** getChunkNow: the loaded chunk at chunk coordinates. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) { return new LevelChunk(level, chunkX, chunkZ); }
}
