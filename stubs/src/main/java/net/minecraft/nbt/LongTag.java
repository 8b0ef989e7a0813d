// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag: a long NBT value.
package net.minecraft.nbt;

/** An immutable long tag (type id 4); SNBT {@code <value>L}. */
public final class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /** valueOf. */
    public static LongTag m_128882_(long data) {
        // This stub always makes a new tag, whereas vanilla returns cached instances for values
        // from -128 to 1024.
        return new LongTag(data);
    }

    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public long m_7046_() {
        return data;
    }

    @Override
    public int m_7047_() {
        return (int) data;
    }

    @Override
    public byte m_7063_() {
        return (byte) (data & 255);
    }

    @Override
    public double m_7061_() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
