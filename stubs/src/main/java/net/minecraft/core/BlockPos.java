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

    /** relative(direction, n) */
    public BlockPos m_5484_(Direction d, int n) { return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n); }
    /** relative(direction) */
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    /** above */
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    /** above(n) */
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    /** below */
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }

    /** A position that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }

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
