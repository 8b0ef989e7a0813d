// Stand-in for Minecraft 1.20.1's FluidState: the fluid in a block (water, lava, or none).
package net.minecraft.world.level.material;

/** A block's fluid; the stand-in has source fluids only. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState("water");
    public static final FluidState LAVA = new FluidState("lava");

    private final String fluid;

    private FluidState(String fluid) { this.fluid = fluid; }

    /** isEmpty */
    public boolean m_76178_() { return fluid == null; }

    /** isSource */
    public boolean m_76170_() { return fluid != null; }

    /** The fluid's id path ("water", "lava"), or null. */
    public String fluid() { return fluid; }
}
