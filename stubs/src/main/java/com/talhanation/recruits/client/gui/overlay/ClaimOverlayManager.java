// Stand-in for the Recruits mod's ClaimOverlayManager: the states of the claim HUD tile.
package com.talhanation.recruits.client.gui.overlay;

/** Holds the overlay's state type. */
public class ClaimOverlayManager {
    /** How the tile is shown. */
    public enum OverlayState { HIDDEN, ENTERING, SHOWN, LEAVING }
}
