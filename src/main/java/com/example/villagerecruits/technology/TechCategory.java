package com.example.villagerecruits.technology;

/**
 * The branches of the research tree. Declaration order is the order of the
 * research screen's tabs.
 */
public enum TechCategory {
    MILITARY("Military"),
    FIREARMS("Firearms"),
    FRONTIER("Frontier");

    /** Tab label. */
    public final String display;

    TechCategory(String display) {
        this.display = display;
    }
}
