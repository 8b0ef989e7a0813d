// Stand-in for the Recruits mod's RecruitsClaim: a claimed area around a centre chunk.
package com.talhanation.recruits.world;

import net.minecraft.world.level.ChunkPos;

/** One claim. */
public class RecruitsClaim {
    private final RecruitsFaction owner;
    private final ChunkPos center;

    public RecruitsClaim(RecruitsFaction owner, ChunkPos center) { this.owner = owner; this.center = center; }

    public RecruitsFaction getOwnerFaction() { return owner; }
    public ChunkPos getCenter() { return center; }
}
