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

    private final net.minecraft.world.level.levelgen.RandomState randomState = new net.minecraft.world.level.levelgen.RandomState();

    /** randomState */
    public net.minecraft.world.level.levelgen.RandomState m_214994_() { return randomState; }

    /**
     * Chunk tickets held, by kind, chunk and radius. In the stand-in every chunk stays loaded; tickets are kept only.
     * Adding a ticket that is already held only renews it, as the game's ticket sets do.
     */
    private final java.util.Map<String, Integer> tickets = new java.util.HashMap<>();

    /** addRegionTicket */
    public <T> void m_8387_(net.minecraft.server.level.TicketType<T> type, net.minecraft.world.level.ChunkPos pos, int radius, T value) {
        tickets.put(type + "@" + pos + "/" + radius, 1);
    }

    /** removeRegionTicket */
    public <T> void m_8438_(net.minecraft.server.level.TicketType<T> type, net.minecraft.world.level.ChunkPos pos, int radius, T value) {
        tickets.remove(type + "@" + pos + "/" + radius);
    }

    /** The tickets held, as "kind@chunk/radius" (for the host to show). */
    public java.util.Set<String> tickets() { return java.util.Collections.unmodifiableSet(tickets.keySet()); }

    /** getChunkNow: the loaded chunk at chunk coordinates. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) { return new LevelChunk(level, chunkX, chunkZ); }
}
