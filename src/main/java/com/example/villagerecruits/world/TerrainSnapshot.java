package com.example.villagerecruits.world;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

/**
 * A heightmap of a site's terrain: per column a ground Y and a water Y, each stored in 16 bits.
 */
public final class TerrainSnapshot {
    /** Stored for columns whose height is not known, and returned off the snapshot box. */
    public static final int UNKNOWN = -32768;

    public final int minX, minZ, sizeX, sizeZ;
    public long takenTick;
    /** Packed ground/water pair per column: water in the high 16 bits, ground in the low 16 bits. */
    private final int[] cells;

    public TerrainSnapshot(int minX, int minZ, int sizeX, int sizeZ) {
        this.minX = minX; this.minZ = minZ;
        // Sizes below 1 become 1, so the cell array is never empty.
        this.sizeX = Math.max(1, sizeX); this.sizeZ = Math.max(1, sizeZ);
        cells = new int[this.sizeX * this.sizeZ];
        // -32768 == UNKNOWN for both halves (16-bit two's complement).
        Arrays.fill(cells, pack(UNKNOWN, UNKNOWN));
    }

    /**
     * No clamping or refill here. load has already checked that the array length equals sizeX *
     * sizeZ.
     */
    private TerrainSnapshot(int minX, int minZ, int sizeX, int sizeZ, int[] cells, long takenTick) {
        this.minX = minX; this.minZ = minZ;
        this.sizeX = sizeX; this.sizeZ = sizeZ;
        this.cells = cells; this.takenTick = takenTick;
    }

    private static int pack(int ground, int water) {
        // The mask stops a negative ground from spilling sign bits into the water half. Ground -64
        // and water 62 pack as 0x003EFFC0.
        return ((water & 0xFFFF) << 16) | (ground & 0xFFFF);
    }

    public boolean covers(int x, int z) {
        return x >= minX && z >= minZ && x < minX + sizeX && z < minZ + sizeZ;
    }

    private int index(int x, int z) {
        // Row-major with z as the row. With minX 100, minZ 200 and sizeX 16, column (103, 201) is
        // index 1 * 16 + 3 = 19.
        return (z - minZ) * sizeX + (x - minX);
    }

    /** Ground height of a column, or {@link #UNKNOWN} off the snapshot box. */
    public int ground(int x, int z) {
        if (!covers(x, z)) return UNKNOWN;
        // The short cast sign-extends the low half, so 0xFFC0 reads back as -64.
        return (short) (cells[index(x, z)] & 0xFFFF);
    }

    /** Water height of a column, or {@link #UNKNOWN} off the snapshot box. */
    public int water(int x, int z) {
        if (!covers(x, z)) return UNKNOWN;
        // The unsigned shift and mask isolate the high half, and the short cast restores its sign.
        return (short) ((cells[index(x, z)] >>> 16) & 0xFFFF);
    }

    public void set(int x, int z, int ground, int water) {
        if (!covers(x, z)) return;
        cells[index(x, z)] = pack(clamp(ground), clamp(water));
    }

    /** Heights that do not fit the 16-bit range (other than UNKNOWN itself) are stored as {@link #UNKNOWN}. */
    private static int clamp(int y) {
        // The valid range is -32767..32767. Anything outside it, including -32768, is stored as
        // UNKNOWN rather than clipped to the nearest bound.
        if (y == Integer.MIN_VALUE || y < (short) 0x8001 || y > (short) 0x7FFF) {
            return UNKNOWN;
        }
        return y;
    }

    // --- save/load ---

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("minX", minX);
        tag.m_128405_("minZ", minZ);
        tag.m_128405_("sizeX", sizeX);
        tag.m_128405_("sizeZ", sizeZ);
        tag.m_128356_("taken", takenTick);
        tag.m_128385_("cells", cells);       // one packed array, ground|water per column
        return tag;
    }

    /** Null on a missing or wrong-size tag. */
    public static TerrainSnapshot load(CompoundTag tag) {
        if (tag == null) return null;
        int sx = tag.m_128451_("sizeX"), sz = tag.m_128451_("sizeZ");
        int[] cells = tag.m_128465_("cells");
        // A missing tag yields sizes that fail this check. The check also keeps index within the
        // array for a loaded snapshot.
        if (sx <= 0 || sz <= 0 || cells.length != sx * sz) return null;
        return new TerrainSnapshot(tag.m_128451_("minX"), tag.m_128451_("minZ"),
                sx, sz, cells, tag.m_128454_("taken"));
    }
}
