// Stand-in for the Recruits mod's RecruitsFactionManager: the factions by string id.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.Map;

/** The server's Recruits factions. */
public class RecruitsFactionManager {
    private final Map<String, RecruitsFaction> factions = new HashMap<>();

    /** The faction with this id, or null. */
    public RecruitsFaction getFactionByStringID(String stringID) { return factions.get(stringID); }
}
