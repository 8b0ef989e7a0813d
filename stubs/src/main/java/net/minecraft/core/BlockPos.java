// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos: a block position, packable into a long.
package net.minecraft.core;

/** An immutable block position. */
public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** containing(Vec3): the block the point is in. */
    public static BlockPos m_274446_(net.minecraft.world.phys.Vec3 v) {
        return new BlockPos((int) Math.floor(v.f_82479_), (int) Math.floor(v.f_82480_), (int) Math.floor(v.f_82481_));
    }

    /** immutable */
    public BlockPos m_7949_() { return this; }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    /** asLong: 26 bits x, 26 bits z, 12 bits y, as vanilla packs them. */
    public long m_121878_() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** of(long) */
    public static BlockPos m_122022_(long v) {
        int x = (int) (v >> 38), y = (int) (v << 52 >> 52), z = (int) (v << 26 >> 38);
        return new BlockPos(x, y, z);
    }
}
