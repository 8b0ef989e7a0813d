// Stand-in for Forge's IModFile: resolves paths inside the mod's file.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

/** A mod's jar, here a folder of resources. */
public interface IModFile {
    /** The path of a resource inside the mod, whether or not it exists. */
    Path findResource(String... path);
}
