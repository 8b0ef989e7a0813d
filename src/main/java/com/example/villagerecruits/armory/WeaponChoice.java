package com.example.villagerecruits.armory;

/**
 * The weapon rule of a {@link Loadout}. Saved by {@link #name()} under
 * {@code Weapon} and read back with {@link #byName}.
 */
public enum WeaponChoice {
    AUTO;

    /** The choice with this name, case-insensitive; {@link #AUTO} for null or unknown names. */
    public static WeaponChoice byName(String name) {
        if (name == null) return AUTO;
        for (WeaponChoice w : values()) if (w.name().equalsIgnoreCase(name.trim())) return w;
        return AUTO;
    }
}
