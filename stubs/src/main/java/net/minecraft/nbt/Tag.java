// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag: the common interface of NBT values.
package net.minecraft.nbt;

/** An NBT value. Every tag's {@code toString()} is its SNBT text, which {@link TagParser} reads back. */
public interface Tag {
    /** getId: the type id (1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]). */
    byte m_7060_();

    /** copy: a deep copy. */
    Tag m_6426_();

    /** getAsString: the raw text of a string tag, the SNBT of any other tag. */
    default String m_7916_() {
        return toString();
    }
}
