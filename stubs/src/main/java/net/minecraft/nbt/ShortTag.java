// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ShortTag: a short NBT value.
package net.minecraft.nbt;

/** An immutable short tag (type id 2); SNBT {@code <value>s}. */
public final class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    /** valueOf. */
    public static ShortTag m_129258_(short data) {
        // This stub always makes a new tag, whereas vanilla returns cached instances for values
        // from -128 to 1024.
        return new ShortTag(data);
    }

    @Override
    public byte m_7060_() {
        return 2;
    }

    @Override
    public ShortTag m_6426_() {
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
        return o instanceof ShortTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return Short.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
