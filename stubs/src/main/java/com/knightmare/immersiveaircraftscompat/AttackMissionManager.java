// Stand-in for the compat's AttackMissionManager: sends recruit pilots to circle and strike a target for a while.
package com.knightmare.immersiveaircraftscompat;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;

/** Attack missions of piloting recruits. */
public final class AttackMissionManager {
    private AttackMissionManager() {}

    /** Each pilot flies to the target (its move order), holding the mission {@code ticks} from {@code now}. */
    public static void assignMission(Collection<?> pilots, Vec3 target, double radius, long now, long ticks) {
        BlockPos to = BlockPos.m_274446_(target);
        for (Object o : pilots) {
            if (!(o instanceof AbstractRecruitEntity r)) continue;
            r.setMovePos(to);
            r.setShouldMovePos(true);
            r.setShouldHoldPos(false);
            r.getPersistentData().m_128356_("iaccompat_mission_until", now + ticks);
        }
    }
}
