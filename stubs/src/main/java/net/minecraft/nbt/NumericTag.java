// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag: the base of the six number tags.
package net.minecraft.nbt;

/** A number tag, readable as any numeric type with vanilla's narrowing rules. */
public abstract class NumericTag implements Tag {
    /** getAsLong. */
    public abstract long m_7046_();

    /** getAsInt. */
    public abstract int m_7047_();

    /** getAsByte. */
    public abstract byte m_7063_();

    /** getAsDouble. */
    public abstract double m_7061_();
}
