// Stand-in for the Recruits mod's RecruitsPlayerInfo: a faction member, by UUID and name.
package com.talhanation.recruits.world;

import java.util.UUID;

/** One member of a Recruits faction. */
public class RecruitsPlayerInfo {
    private final UUID uuid;
    private final String name;

    public RecruitsPlayerInfo(UUID uuid, String name) { this.uuid = uuid; this.name = name; }

    public UUID getUUID() { return uuid; }
    public String getName() { return name; }
}
