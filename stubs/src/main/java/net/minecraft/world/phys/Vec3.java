// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.Vec3: a double vector.
package net.minecraft.world.phys;

/** A position or direction in doubles. */
public class Vec3 {
    public final double f_82479_, f_82480_, f_82481_;

    public Vec3(double x, double y, double z) { f_82479_ = x; f_82480_ = y; f_82481_ = z; }

    /** distanceToSqr */
    public double m_82557_(Vec3 o) { double dx = f_82479_ - o.f_82479_, dy = f_82480_ - o.f_82480_, dz = f_82481_ - o.f_82481_; return dx * dx + dy * dy + dz * dz; }

    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }

    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
}
