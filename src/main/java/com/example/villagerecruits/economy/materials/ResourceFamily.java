package com.example.villagerecruits.economy.materials;

import java.util.Locale;

/**
 * The building-material families a village banks as abstract units in its
 * {@link VillageMaterialStock} ledger. Lower-cased, the names are the keys a
 * datapack cost uses ({@code "wood"}, {@code "stone"}, ...).
 */
public enum ResourceFamily {
    WOOD,
    STONE,
    SAND,
    WOOL;

    /** The family named by {@code raw} (any case), or {@code null} when it names none. */
    public static ResourceFamily parse(String raw) {
        if (raw == null) return null;
        String s = raw.trim().toUpperCase(Locale.ROOT);
        for (ResourceFamily f : values()) {
            if (f.name().equals(s)) return f;
        }
        return null;
    }
}
