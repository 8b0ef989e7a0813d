// Stand-in for Minecraft 1.20.1's PackResources: the files of one pack.
package net.minecraft.server.packs;

import java.nio.file.Path;

/** A pack's files, under one root folder. */
public interface PackResources {
    /** The folder holding pack.mcmeta, data/ and assets/. */
    Path root();

    /** packId */
    String m_8017_();
}
