// Stand-in for the compat's CompatConfig: its cruise altitude setting, at most 64 blocks above ground.
package com.knightmare.immersiveaircraftscompat;

/** The compat's settings. */
public final class CompatConfig {
    private CompatConfig() {}

    /** A setting held between bounds; a value set out of them is clamped. */
    public static final class Value {
        private final double min, max;
        private double value;

        Value(double value, double min, double max) { this.value = value; this.min = min; this.max = max; }

        public Double get() { return value; }
        public void set(Object v) { value = Math.max(min, Math.min(max, ((Number) v).doubleValue())); }
    }

    public static final Value BASE_ALTITUDE_ABOVE_GROUND = new Value(24.0, 4.0, 64.0);
}
