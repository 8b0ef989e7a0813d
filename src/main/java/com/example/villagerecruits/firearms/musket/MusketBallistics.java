package com.example.villagerecruits.firearms.musket;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.events.MusketCompatFlag;

/**
 * Reads MusketMod's bullet spread and gravity settings via reflection and derives the
 * accuracy and drop factors from them, falling back to defaults when they cannot be read.
 */
public final class MusketBallistics {

    private MusketBallistics() {}

    /** Fallbacks used only if the config cannot be read. */
    private static final float DEFAULT_MUSKET_STD_DEV  = 1.0F;
    private static final float DEFAULT_SCOPED_STD_DEV  = 0.2F;
    private static final float DEFAULT_GRAVITY_MULT    = 0.5F;

    private static boolean  read  = false;
    private static boolean  ok    = false;
    private static String   failure = "not looked yet";

    private static float musketStdDev    = DEFAULT_MUSKET_STD_DEV;
    private static float scopedStdDev    = DEFAULT_SCOPED_STD_DEV;
    private static float gravityMult     = DEFAULT_GRAVITY_MULT;

    /** Per-tick gravity of the simulated ball, scaled by MusketMod's gravity multiplier. */
    public static double bulletGravityPerTick() {
        read();
        // With the default multiplier of 0.5 this is 0.05 * 0.5 = 0.025 per tick.
        return 0.05 * gravityMult;
    }

    /**
     * Resolves the config values once. Synchronized so concurrent callers never see a
     * half-resolved set of values.
     */
    private static synchronized void read() {
        if (read) return;
        // Set before anything can fail, so a failed lookup is never retried and the defaults stay
        // for the rest of the run.
        read = true;

        // ok stays false here, so resolved() reports false and every factor uses the defaults.
        if (!MusketCompatFlag.MUSKET_MOD_PRESENT) {
            failure = "musketmod not installed";
            return;
        }
        try {
            // The class is looked up by name so this compiles without MusketMod. Catching
            // Throwable also covers a missing class or field and linkage errors.
            Class<?> cfg = Class.forName("ewewukek.musketmod.Config");
            // If a later read throws, the values already read stay in place, the rest keep their
            // defaults, and ok stays false.
            musketStdDev = readFloat(cfg, "musketBulletStdDev", DEFAULT_MUSKET_STD_DEV);
            scopedStdDev = readFloat(cfg, "scopedMusketBulletStdDev", DEFAULT_SCOPED_STD_DEV);
            gravityMult  = readFloat(cfg, "bulletGravityMultiplier", DEFAULT_GRAVITY_MULT);
            ok = true;
            failure = "";
        } catch (Throwable t) {
            failure = t.getClass().getSimpleName() + ": " + t.getMessage();
        }
    }

    /**
     * get(null) only works for static fields; an instance field throws, and that fails the whole
     * read.
     */
    private static float readFloat(Class<?> cfg, String name, float fallback) throws Exception {
        // Read as a Number so both float and double fields are accepted.
        Object v = cfg.getField(name).get(null);
        // A non-numeric field quietly yields the fallback and still counts as resolved.
        return (v instanceof Number n) ? n.floatValue() : fallback;
    }

    /** True when the installed MusketMod jar yielded all three config values cleanly. */
    public static boolean resolved() {
        read();
        return ok;
    }

    /** Why {@link #resolved()} is false, or {@code ""} when it is true. */
    public static String failureReason() {
        read();
        return failure;
    }

    /**
     * Ratio of the scoped bullet spread to the unscoped one, capped at 1. Returns 1 when the
     * values give no usable ratio.
     */
    public static float spreadFactor() {
        read();
        if (musketStdDev <= 0F) return 1F;
        // Defaults give 0.2 / 1.0 = 0.2. A scoped spread larger than the unscoped one is capped to
        // 1.
        float ratio = scopedStdDev / musketStdDev;
        if (!Float.isFinite(ratio) || ratio <= 0F) return 1F;
        return Math.min(1F, ratio);
    }

    /**
     * Drop reduction for a rifled musket: one minus the gravity multiplier scaled by the
     * configured rifling factor, clamped to [0, 0.95].
     */
    public static float rifledDropReduction() {
        read();
        double scale = VRConfig.COMMON.RIFLING_DROP_OF_SCOPED.get();
        // With gravityMult 0.5 and scale 1.0 this gives 0.5. A product above 1 clamps to 0, and a
        // product below 0.05 clamps to 0.95.
        double reduction = 1.0 - gravityMult * scale;
        return (float) Math.max(0.0, Math.min(0.95, reduction));
    }

    /** Drop reduction of a scoped shot: the part of gravity MusketMod's multiplier removes. */
    public static float scopedDropReduction() {
        read();
        // Unlike the rifled value this is not clamped, so a multiplier above 1 gives a negative
        // result.
        return 1F - gravityMult;
    }

    /** Diagnostic summary of the resolved values. */
    public static String describe() {
        read();
        return "musketStdDev=" + musketStdDev
                + " scopedStdDev=" + scopedStdDev
                + " gravityMult=" + gravityMult
                + " -> spreadFactor=" + spreadFactor()
                + " rifledDropReduction=" + rifledDropReduction();
    }
}
