// Stand-in for the Recruits mod's RecruitEvents: holds the server's groups manager.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsGroupsManager;

/** Recruits' recruit state, as far as this stand-in goes. */
public class RecruitEvents {
    /** The players' groups of the running server. */
    public static RecruitsGroupsManager recruitsGroupsManager = new RecruitsGroupsManager();
}
