// Stand-in for Minecraft 1.20.1's MobEffects: the vanilla effects the mod gives or throws.
package net.minecraft.world.effect;

/** Vanilla effects. */
public final class MobEffects {
    private MobEffects() {}

    /** GLOWING */
    public static final MobEffect f_19619_ = new MobEffect("minecraft:glowing", false);
    /** DOLPHINS_GRACE */
    public static final MobEffect f_19593_ = new MobEffect("minecraft:dolphins_grace", false);
    /** HEAL (instant health) */
    public static final MobEffect f_19601_ = new MobEffect("minecraft:instant_health", true);
}
