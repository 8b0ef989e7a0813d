// Stand-in for Minecraft 1.20.1's Mth: math helpers.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {}

    /** clamp(value, min, max) */
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
}
