// Stand-in for Minecraft 1.20.1's PathPackResources: a pack read from a folder.
package net.minecraft.server.packs;

import java.nio.file.Path;

/** A pack in a folder. */
public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;

    public PathPackResources(String name, Path root, boolean isBuiltin) { this.name = name; this.root = root; }

    @Override public Path root() { return root; }
    @Override public String m_8017_() { return name; }
}
