// Stand-in for Minecraft 1.20.1's PreparableReloadListener: the stand-in server reloads each listener in one call.
package net.minecraft.server.packs.resources;

/** Something that rebuilds its state from the packs on every data reload. */
public interface PreparableReloadListener {
    /** Prepares and applies at once (the game splits this across threads; the stand-in does not). */
    void reload(ResourceManager manager);
}
