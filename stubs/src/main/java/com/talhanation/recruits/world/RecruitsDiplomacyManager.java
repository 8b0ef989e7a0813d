// Stand-in for the Recruits mod's RecruitsDiplomacyManager: how each faction stands to another.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.Map;

/** The server's diplomacy table; a pair not set is NEUTRAL. */
public class RecruitsDiplomacyManager {
    /** One faction's stated relation to another. */
    public enum DiplomacyStatus { NEUTRAL, ALLY, ENEMY }

    private final Map<String, DiplomacyStatus> relations = new HashMap<>();

    public DiplomacyStatus getRelation(String factionA, String factionB) {
        return relations.getOrDefault(factionA + "\n" + factionB, DiplomacyStatus.NEUTRAL);
    }
}
