// Stand-in for Forge's LoadingModList: the mods found at launch, before any is constructed.
package net.minecraftforge.fml.loading;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** The launch-time mod list; the stand-in game's mods are those of ModList. */
public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    private LoadingModList() {}

    public static LoadingModList get() { return INSTANCE; }

    /** The mod's file, or null when the mod is not there. */
    public IModFileInfo getModFileById(String modId) { return ModList.get().getModFileById(modId); }
}
