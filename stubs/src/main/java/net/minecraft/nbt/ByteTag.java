// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag: a byte NBT value.
package net.minecraft.nbt;

/** An immutable byte tag (type id 1); SNBT {@code <value>b}. */
public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /** valueOf. */
    public static ByteTag m_128266_(byte data) {
        // This stub makes a new tag on every call, unlike vanilla, which returns a cached instance
        // for each of the 256 byte values.
        return new ByteTag(data);
    }

    /** valueOf(boolean): 1b or 0b. */
    public static ByteTag m_128273_(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public ByteTag m_6426_() {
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
        return data;
    }

    @Override
    public double m_7061_() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag t && t.data == data;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
