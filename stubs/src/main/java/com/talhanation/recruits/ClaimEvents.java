// Stand-in for the Recruits mod's ClaimEvents: holds the server's claim manager.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsClaimManager;

/** Recruits' claim state, as far as this stand-in goes. */
public class ClaimEvents {
    /** The claims of the running server. */
    public static RecruitsClaimManager recruitsClaimManager = new RecruitsClaimManager();
}
