package com.example.villagerecruits.events;

import net.minecraftforge.fml.ModList;

/**
 * Which mods that add recruit classes are installed: Small Ships brings the
 * captain, Siege Weapons the siege engineer.
 */
public final class ExtraClassesCompat {

    private ExtraClassesCompat() {}

    public static final boolean CAPTAIN_MOD_PRESENT = loaded("smallships");
    public static final boolean SIEGE_MOD_PRESENT = loaded("siegeweapons");

    private static boolean loaded(String modId) {
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }
}
