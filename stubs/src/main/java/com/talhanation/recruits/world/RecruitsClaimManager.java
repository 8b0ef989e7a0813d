// Stand-in for the Recruits mod's RecruitsClaimManager: the claims of the server.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.ChunkPos;

import java.util.ArrayList;
import java.util.List;

/** The server's Recruits claims. */
public class RecruitsClaimManager {
    private final List<RecruitsClaim> claims = new ArrayList<>();

    public List<RecruitsClaim> getAllClaims() { return claims; }

    /** Reads claims {Owner: faction id, X, Z: the centre chunk}; a claim of an unknown faction is dropped. */
    void load(ListTag list, RecruitsFactionManager factions) {
        claims.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            RecruitsFaction owner = factions.getFactionByStringID(t.m_128461_("Owner"));
            if (owner != null) claims.add(new RecruitsClaim(owner, new ChunkPos(t.m_128451_("X"), t.m_128451_("Z"))));
        }
    }

    ListTag save() {
        ListTag list = new ListTag();
        for (RecruitsClaim c : claims) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Owner", c.getOwnerFaction().getStringID());
            t.m_128405_("X", c.getCenter().f_45578_);
            t.m_128405_("Z", c.getCenter().f_45579_);
            list.add(t);
        }
        return list;
    }
}
