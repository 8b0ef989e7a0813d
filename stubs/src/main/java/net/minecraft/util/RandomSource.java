// Stand-in for Minecraft 1.20.1's RandomSource.
package net.minecraft.util;

/** A random number source over java.util.Random. */
public class RandomSource {
    private final java.util.Random random;

    private RandomSource(long seed) { random = new java.util.Random(seed); }

    /** create */
    public static RandomSource m_216327_() { return new RandomSource(System.nanoTime()); }

    /** create(seed) */
    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }

    /** nextDouble */
    public double m_188500_() { return random.nextDouble(); }

    /** nextInt(bound) */
    public int m_188503_(int bound) { return random.nextInt(bound); }

    /** nextGaussian */
    public double m_188583_() { return random.nextGaussian(); }
}
