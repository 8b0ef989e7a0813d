// Stand-in for the Recruits mod's RecruitsGroup: a player's named group of recruits.
package com.talhanation.recruits.world;

import java.util.UUID;

/** A group a player sorts his recruits into. */
public class RecruitsGroup {
    private final UUID uuid;
    private final UUID playerUUID;
    private final String name;

    public RecruitsGroup(UUID uuid, UUID playerUUID, String name) { this.uuid = uuid; this.playerUUID = playerUUID; this.name = name; }

    public UUID getUUID() { return uuid; }
    public UUID getPlayerUUID() { return playerUUID; }
    public String getName() { return name; }
}
