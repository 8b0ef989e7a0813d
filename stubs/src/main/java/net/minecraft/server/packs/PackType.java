// Stand-in for Minecraft 1.20.1's PackType: client assets or server data.
package net.minecraft.server.packs;

/** The two kinds of pack content and their folders. */
public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");

    private final String directory;

    PackType(String directory) { this.directory = directory; }

    /** getDirectory */
    public String m_10305_() { return directory; }
}
