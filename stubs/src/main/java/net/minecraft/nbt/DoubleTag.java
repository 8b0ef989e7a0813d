// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag: a double NBT value.
package net.minecraft.nbt;

/** An immutable double tag (type id 6); SNBT {@code <value>d}. */
public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /** valueOf. */
    public static DoubleTag m_128500_(double data) {
        // This stub makes a new tag on every call, while vanilla hands back its shared ZERO
        // instance for 0.0.
        return new DoubleTag(data);
    }

    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public long m_7046_() {
        return (long) Math.floor(data);
    }

    @Override
    public int m_7047_() {
        return (int) Math.floor(data);
    }

    @Override
    public byte m_7063_() {
        return (byte) ((int) Math.floor(data) & 255);
    }

    @Override
    public double m_7061_() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
