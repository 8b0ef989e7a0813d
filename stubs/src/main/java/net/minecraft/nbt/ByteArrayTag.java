// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteArrayTag: a byte[] NBT value.
package net.minecraft.nbt;

import java.util.Arrays;

/** A byte array tag (type id 7); holds the given array itself, SNBT {@code [B;1b,2b]}. */
public final class ByteArrayTag implements Tag {
    final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    /** getAsByteArray: the backing array. */
    public byte[] m_128227_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return 7;
    }

    @Override
    public ByteArrayTag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : ",").append(data[i]).append('b');
        }
        return sb.append(']').toString();
    }
}
