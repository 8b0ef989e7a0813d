// Stand-in for the Recruits mod's FactionEvents: holds the server's faction manager.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFactionManager;

/** Recruits' faction state, as far as this stand-in goes. */
public class FactionEvents {
    /** The factions (teams) of the running server. */
    public static RecruitsFactionManager recruitsFactionManager = new RecruitsFactionManager();

    /** The diplomacy table of the running server. */
    public static RecruitsDiplomacyManager recruitsDiplomacyManager = new RecruitsDiplomacyManager();
}
