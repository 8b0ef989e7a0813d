// Stand-in for Forge's ModList: which mods are loaded (this mod, and the mods that have a stand-in here).
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** Loaded mods by id, each with the folder its files are read from. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, Path> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    /** Called by the loader for each mod it loads. */
    public void add(String modId, Path root) { mods.put(modId, root); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public IModFileInfo getModFileById(String modId) {
        Path root = mods.get(modId);
        if (root == null) return null;
        IModFile file = path -> {
            Path p = root;
            for (String part : path) p = p.resolve(part);
            return p;
        };
        return () -> file;
    }
}
