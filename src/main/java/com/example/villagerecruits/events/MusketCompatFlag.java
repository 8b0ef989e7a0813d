package com.example.villagerecruits.events;

import net.minecraftforge.fml.ModList;

/**
 * Whether MusketMod ({@code musketmod}) is installed. The musket-line technologies, the musket
 * ballistics read-out and the rifle-spread mixin all do nothing without it.
 */
public final class MusketCompatFlag
{
    private MusketCompatFlag() {}

    public static final boolean MUSKET_MOD_PRESENT = loaded("musketmod");

    private static boolean loaded(String modId)
    {
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }
}
