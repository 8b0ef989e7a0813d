// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongArrayTag: a long[] NBT value.
package net.minecraft.nbt;

import java.util.Arrays;

/** A long array tag (type id 12); holds the given array itself, SNBT {@code [L;1L,2L]}. */
public final class LongArrayTag implements Tag {
    final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    /** getAsLongArray: the backing array. */
    public long[] m_128851_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 12;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : ",").append(data[i]).append('L');
        }
        return sb.append(']').toString();
    }
}
