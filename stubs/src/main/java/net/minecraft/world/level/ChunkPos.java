// Stand-in for Minecraft 1.20.1's ChunkPos: a chunk column's coordinates.
package net.minecraft.world.level;

/** A chunk column. */
public class ChunkPos {
    /** x / z */
    public final int f_45578_, f_45579_;

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }

    public ChunkPos(net.minecraft.core.BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** toLong */
    public long m_45588_() { return (long) f_45578_ & 0xFFFFFFFFL | ((long) f_45579_ & 0xFFFFFFFFL) << 32; }

    /** getMiddleBlockX */
    public int m_151390_() { return (f_45578_ << 4) + 8; }

    /** getMiddleBlockZ */
    public int m_151393_() { return (f_45579_ << 4) + 8; }

    /** getChessboardDistance */
    public int m_45594_(ChunkPos o) { return Math.max(Math.abs(f_45578_ - o.f_45578_), Math.abs(f_45579_ - o.f_45579_)); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }
    /**
     * Hashes as 31 * x + z, unlike Minecraft's ChunkPos, which mixes the two coordinates through
     * its own hash(x, z).
     */
    @Override public int hashCode() { return 31 * f_45578_ + f_45579_; }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
