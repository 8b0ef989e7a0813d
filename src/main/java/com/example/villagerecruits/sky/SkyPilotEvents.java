package com.example.villagerecruits.sky;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps a recruit piloting an aircraft on its way: while it has a move target it has not
 * yet reached, it is kept set to move and not to hold position.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class SkyPilotEvents {
    private SkyPilotEvents() {}

    /**
     * HIGHEST priority means the move flags are set before lower-priority listeners run for the
     * same tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPilotTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof AbstractRecruitEntity pilot)) return;
        // The flags are only driven on the server side.
        if (pilot.m_9236_().m_5776_()) return;
        // Only recruits carrying this persistent tag are treated as pilots.
        if (!pilot.getPersistentData().m_128471_("iaccompat_is_pilot")) return;

        Entity vehicle = pilot.m_20202_();
        if (vehicle == null || !AircraftBridge.isAircraft(vehicle)) return;

        BlockPos to = pilot.getMovePos();
        if (to == null) return;
        // arrived over it: nothing more to drive
        if (AirConvoy.overDestination(pilot.m_20202_(), to)) return;

        // must move / must not hold, or the recruit's own AI stops the flight
        if (!pilot.getShouldMovePos()) pilot.setShouldMovePos(true);
        if (pilot.getShouldHoldPos()) pilot.setShouldHoldPos(false);
    }

    private static void faceDestination(AbstractRecruitEntity pilot, BlockPos to) {
        double dx = to.m_123341_() + 0.5 - pilot.m_20185_();
        double dz = to.m_123343_() + 0.5 - pilot.m_20189_();
        // The squared distance is compared against 4, so targets within two blocks horizontally
        // leave the facing as it is.
        if (dx * dx + dz * dz < 4.0) return;   // not enough horizontal travel to mean anything
        // atan2 measures from +x, and the -90° turns that into a yaw where 0 faces +z. A target
        // straight toward +z gives atan2 = 90°, so the yaw is 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        pilot.m_146922_(yaw);
        pilot.m_5616_(yaw);
        pilot.f_20883_ = yaw;
    }
}
