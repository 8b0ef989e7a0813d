// Stand-in for Minecraft 1.20.1's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

/** Vanilla sounds. */
public final class SoundEvents {
    private SoundEvents() {}

    /** SPLASH_POTION_THROW */
    public static final SoundEvent f_12437_ = new SoundEvent("minecraft:entity.splash_potion.throw");
}
