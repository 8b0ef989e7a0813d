// Stand-in for Forge's LogicalSide.
package net.minecraftforge.fml;

/** The logical client or server. */
public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
    public boolean isServer() { return this == SERVER; }
}
