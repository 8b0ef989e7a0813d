// Stand-in for Minecraft 1.20.1's UUIDUtil: the offline-mode player UUID.
package net.minecraft.core;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** UUID helpers. */
public final class UUIDUtil {
    private UUIDUtil() {}

    /** createOfflinePlayerUUID: what an offline server gives a player of this name. */
    public static UUID m_235879_(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
