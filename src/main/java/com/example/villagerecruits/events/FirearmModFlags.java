package com.example.villagerecruits.events;

import net.minecraftforge.fml.ModList;

/**
 * Which firearm mods are installed, and whether recruits can actually use their guns.
 *
 * <p>A recruit fires a TaCZ gun only through the recruitstacz compat addon, and a Warium gun only
 * through recruitswr; without them the guns exist but the AI never shoots.
 */
public final class FirearmModFlags
{
    private FirearmModFlags() {}

    public static final boolean TACZ_PRESENT = loaded("tacz");
    public static final boolean WARIUM_PRESENT = loaded("warium");

    /** TaCZ is installed together with its Recruits compat addon. */
    public static boolean taczUsableByAi() { return TACZ_PRESENT && loaded("recruitstacz"); }

    /** Warium is installed together with its Recruits compat addon. */
    public static boolean wariumUsableByAi() { return WARIUM_PRESENT && loaded("recruitswr"); }

    private static boolean loaded(String modId)
    {
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }
}
