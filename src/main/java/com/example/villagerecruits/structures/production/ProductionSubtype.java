package com.example.villagerecruits.structures.production;

import java.util.Locale;

/**
 * The kinds of production site a village runs, each with the blueprint it builds
 * ({@link ProductionStructures} key) and the name it is stored under.
 */
public enum ProductionSubtype {
    FARM("wheat_farm"),
    COW("cow_pen"),
    WOOL("sheep_pen"),
    FORGE("forge"),
    KITCHEN("kitchen"),
    MINE("mine_entrance"),
    LUMBER("lumber_camp"),
    FISHERY("fishery"),
    TANK_FACTORY("tank_factory");

    /** The blueprint key this kind builds. */
    public final String structureKey;

    ProductionSubtype(String template) { this.structureKey = ProductionStructures.PREFIX + template; }

    /** The name stored for this kind (plots, islets). */
    public String metaSubtype() { return name().toLowerCase(Locale.ROOT); }

    /** The kind stored under {@code name}, or null. */
    public static ProductionSubtype parse(String name) {
        if (name == null) return null;
        for (ProductionSubtype s : values()) if (s.metaSubtype().equalsIgnoreCase(name.trim())) return s;
        return null;
    }
}
