package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Makes a commissioned ship glow for its owner. The glow ends once the
 * configured number of ticks ({@code SKY_COMMISSION_GLOW_TICKS}) has passed,
 * once the owner comes within {@code SKY_COMMISSION_GLOW_NEAR} blocks of the
 * ship, or when the ship is no longer found in the level.
 *
 * <p>The marks are kept in memory only.
 */
public final class CommissionGlow {

    private CommissionGlow() {}

    /** ship UUID -> owner UUID. */
    private static final Map<UUID, UUID> OWNER = new HashMap<>();
    /** ship UUID -> deadline tick. */
    private static final Map<UUID, Long> UNTIL = new HashMap<>();

    /**
     * Makes the ship glow for the configured number of ticks. No-op when that
     * number is 0 or less.
     */
    public static void mark(net.minecraft.server.level.ServerLevel level,
                            net.minecraft.world.entity.Entity ship, UUID owner) {
        if (level == null || ship == null || owner == null) return;
        int ticks = VRConfig.COMMON.SKY_COMMISSION_GLOW_TICKS.get();
        if (ticks <= 0) return;
        ship.m_146915_(true);
        // Marking the same ship again replaces its owner and deadline.
        OWNER.put(ship.m_20148_(), owner);
        // The deadline is in level game time. Example: a mark at tick 1000 with 600 ticks ends at
        // 1600.
        UNTIL.put(ship.m_20148_(), level.m_46467_() + ticks);
    }

    /**
     * Ends the glow of each marked ship whose time ran out or whose owner is near
     * it in this level, and drops the marks of ships no longer found here.
     */
    public static void tick(net.minecraft.server.level.ServerLevel level) {
        if (OWNER.isEmpty() || level == null) return;
        long now = level.m_46467_();
        double near = VRConfig.COMMON.SKY_COMMISSION_GLOW_NEAR.get();
        // The squared radius is compared with the squared distance below, so no square root is
        // needed. Example: near 8 gives 64.
        double near2 = near * near;
        java.util.Iterator<Map.Entry<UUID, UUID>> it = OWNER.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, UUID> e = it.next();
            UUID shipId = e.getKey();
            net.minecraft.world.entity.Entity ship = level.m_8791_(shipId);
            // Only this level is searched, so a ship in another level loses its mark when this
            // level ticks.
            if (ship == null || ship.m_213877_()) {
                // the ship is gone or not in this level: drop the mark.
                it.remove(); UNTIL.remove(shipId); continue;
            }
            boolean done = false;
            Long until = UNTIL.get(shipId);
            // A missing deadline counts as expired.
            if (until == null || now >= until) done = true;
            if (!done) {
                net.minecraft.server.level.ServerPlayer p = level.m_7654_()
                        .m_6846_().m_11259_(e.getValue());
                // The owner must be online and in this same level. Otherwise only the deadline
                // ends the glow.
                if (p != null && p.m_9236_() == level && p.m_20280_(ship) <= near2) done = true;
            }
            if (done) {
                ship.m_146915_(false);
                it.remove();
                UNTIL.remove(shipId);
            }
        }
    }

    /** Forgets all marks. */
    public static void reset() {
        OWNER.clear();
        UNTIL.clear();
    }
}
