// Stand-in for Minecraft 1.20.1's net.minecraft.Util: only the platform's "open this link".
package net.minecraft;

import net.minecraft.server.Main;

/** Odds and ends; here only the operating system hook. */
public final class Util {
    private Util() {}

    /** getPlatform */
    public static OS m_137581_() { return OS.UNKNOWN; }

    /** The operating system the game runs on. */
    public enum OS {
        UNKNOWN;

        /** openUri: there is no browser, so the link is printed as {@code [open url] <url>}. */
        public void m_137646_(String uri) { Main.out().println("[open url] " + uri); }
    }
}
