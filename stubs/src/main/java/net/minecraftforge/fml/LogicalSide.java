// Stand-in for Forge's LogicalSide: the server or the client half of the game.
package net.minecraftforge.fml;

/** A logical side. */
public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
    public boolean isServer() { return this == SERVER; }
}
