// Stand-in for Minecraft 1.20.1's Resource: one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** A file in a pack. */
public class Resource {
    private final String packId;
    private final Path file;

    public Resource(String packId, Path file) { this.packId = packId; this.file = file; }

    /** open */
    public InputStream m_215507_() throws IOException { return Files.newInputStream(file); }

    /** openAsReader */
    public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8)); }

}
