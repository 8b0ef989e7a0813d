// Stand-in for the Recruits mod's RecruitsClaimManager: the claims of the server.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;

/** The server's Recruits claims. */
public class RecruitsClaimManager {
    private final List<RecruitsClaim> claims = new ArrayList<>();

    public List<RecruitsClaim> getAllClaims() { return claims; }
}
