// Stand-in for the Recruits mod's RecruitsFaction: one faction (team) and its banner.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;

/** A Recruits faction. */
public class RecruitsFaction {
    private final String stringID;
    private final CompoundTag banner;
    private java.util.UUID teamLeader;

    public RecruitsFaction(String stringID, CompoundTag banner) {
        this.stringID = stringID;
        this.banner = banner;
    }

    public String getStringID() { return stringID; }

    public java.util.UUID getTeamLeaderUUID() { return teamLeader; }

    /** The faction banner as a saved item stack ({id, Count, tag}); may be empty. */
    public CompoundTag getBanner() { return banner; }
}
