// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag: a float NBT value.
package net.minecraft.nbt;

/** An immutable float tag (type id 5); SNBT {@code <value>f}. */
public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    /** valueOf. */
    public static FloatTag m_128566_(float data) {
        // This stub makes a new tag on every call, while vanilla hands back its shared ZERO
        // instance for 0.0f.
        return new FloatTag(data);
    }

    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public FloatTag m_6426_() {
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
        return o instanceof FloatTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
