package com.example.villagerecruits.wiki;

import com.example.villagerecruits.curios.CuriosBridge;
import com.example.villagerecruits.events.FirearmModFlags;
import com.example.villagerecruits.sky.AircraftBridge;

import net.minecraftforge.fml.ModList;

/**
 * Decides how a page that describes another mod is shown.
 *
 * <p>A mod that is not installed is {@link State#ABSENT}. For mods with a bridge, an installed mod is
 * {@link State#WORKING} only when the bridge reports it usable, otherwise {@link State#PARTIAL}.
 */
public final class WikiMods
{
    private WikiMods() {}

    public enum State { ABSENT, PARTIAL, WORKING }

    /** True if {@code modId} is installed. Never throws. */
    public static boolean loaded(String modId)
    {
        if (modId == null || modId.isEmpty()) return false;
        // A null ModList, or any exception, counts as not installed.
        try { return ModList.get() != null && ModList.get().isLoaded(modId); }
        catch (Throwable t) { return false; }
    }

    /** Status for one mod. No mod id means no dependency, which counts as working. */
    public static State stateOf(String modId)
    {
        if (modId == null || modId.isEmpty()) return State.WORKING; // no dependency
        if (!loaded(modId)) return State.ABSENT;
        try
        {
            switch (modId)
            {
                // Each bridge check only chooses between WORKING and PARTIAL, because ABSENT was
                // settled above.
                case "tacz":               return FirearmModFlags.taczUsableByAi()  ? State.WORKING : State.PARTIAL;
                case "warium":             return FirearmModFlags.wariumUsableByAi() ? State.WORKING : State.PARTIAL;
                case "immersive_aircraft": return AircraftBridge.usable()            ? State.WORKING : State.PARTIAL;
                // Curios needs the bridge available and also a non-zero render layer count.
                case "curios":             return CuriosBridge.available() && CuriosBridge.renderLayerCount() != 0
                                                   ? State.WORKING : State.PARTIAL;
                // Installed mods without a bridge check count as WORKING.
                default:                   return State.WORKING;
            }
        }
        catch (Throwable t)
        {
            // A bridge that throws shows as PARTIAL instead of failing the whole lookup.
            return State.PARTIAL;
        }
    }

    /** One line for a page that is not fully working. Empty when everything checks out. */
    public static String note(String modId, State s)
    {
        switch (s)
        {
            case ABSENT:  return "\u00a7eNot installed. \u00a77Everything below is what this mod would add "
                               + "once it is \u2014 the pages stay here so you can decide whether you want it.";
            case PARTIAL: return "\u00a7cInstalled, but this addon's bridge to it did not resolve. "
                               + "\u00a77The content exists and will not work: check that the Recruits "
                               + "compat addon for it is installed, and see the login message for the exact fault.";
            // WORKING gives an empty note.
            default:      return "";
        }
    }
}
