package com.example.villagerecruits.fog;

import net.minecraft.core.BlockPos;

/**
 * What one player last saw of one village centre: whose it was, how many recruits stood there,
 * whether it was a capital, and when.
 */
public final class VillageSighting {
    public final BlockPos center;
    public String factionId;
    public int recruits;
    public boolean capital;
    /** Game time of the last sighting. */
    public long lastSeen;

    public VillageSighting(BlockPos center, String factionId, int recruits, boolean capital, long lastSeen) {
        this.center = center;
        this.factionId = factionId;
        this.recruits = recruits;
        this.capital = capital;
        this.lastSeen = lastSeen;
    }
}
