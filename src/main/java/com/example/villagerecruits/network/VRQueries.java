package com.example.villagerecruits.network;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * Server-side lookups about village centres that the map markers carry.
 */
public final class VRQueries {

    private VRQueries() {}

    // ---------------------------------------------------------------- centres

    /** Living recruits of {@code factionId} within the defence radius of a centre. */
    public static int countRecruitsAtCenter(ServerLevel level, String factionId, BlockPos center) {
        if (level == null || factionId == null || center == null) return 0;
        AABB box = new AABB(center).m_82400_(VRConfig.COMMON.GARRISON_DEFENSE_RADIUS.get());
        return level.m_45976_(AbstractRecruitEntity.class, box).stream()
                .filter(r -> r.m_6084_() && factionId.equals(FactionTargeting.factionOf(r)))
                .mapToInt(r -> 1).sum();
    }

    /** True when the centre lies in the chunk of the faction's main {@code center}. */
    public static boolean isCapital(String factionId, BlockPos center) {
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        if (f == null || f.center == null || center == null) return false;
        return (f.center.m_123341_() >> 4) == (center.m_123341_() >> 4)
                && (f.center.m_123343_() >> 4) == (center.m_123343_() >> 4);
    }
}
