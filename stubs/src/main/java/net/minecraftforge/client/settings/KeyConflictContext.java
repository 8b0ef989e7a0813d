// Stand-in for Forge's KeyConflictContext: when a key is live.
package net.minecraftforge.client.settings;

/** Where a key mapping works. */
public enum KeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    /** isActive: IN_GAME only while no screen is open, GUI only while one is. */
    public boolean isActive(boolean screenOpen) { return this == UNIVERSAL || (this == GUI) == screenOpen; }
}
