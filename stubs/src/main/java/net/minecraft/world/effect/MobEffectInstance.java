// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with a duration and an amplifier.
package net.minecraft.world.effect;

/** A running effect. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    /** getEffect / getDuration / getAmplifier */
    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }

    /** One tick; false once it has run out. */
    public boolean tickDown() { return --duration > 0; }
}
