// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag: an int NBT value.
package net.minecraft.nbt;

/** An immutable int tag (type id 3); SNBT {@code <value>}. */
public final class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /** valueOf. */
    public static IntTag m_128679_(int data) {
        // This stub always makes a new tag, whereas vanilla returns cached instances for values
        // from -128 to 1024.
        return new IntTag(data);
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public long m_7046_() {
        return data;
    }

    @Override
    public int m_7047_() {
        return data;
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
        return o instanceof IntTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "";
    }
}
