package com.example.villagerecruits.structures.workers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Whether a village is being watched: builds near players are done by real builders, the rest off-screen. */
public final class WorkerBuildDispatcher {

    private WorkerBuildDispatcher() {}

    /** A player this close to a centre keeps the village online (a view distance of eight chunks). */
    public static final int ONLINE_RADIUS = 128;
    /** A player this close to a centre stands inside the village. */
    public static final int INSIDE_RADIUS = 64;

    /** Whether a village is online, and why. */
    public record Explanation(boolean online, String reason) {}

    public static boolean isVillageOnline(ServerLevel level, BlockPos center) {
        return nearest(level, center) <= (double) ONLINE_RADIUS * ONLINE_RADIUS;
    }

    public static boolean playerInsideVillage(ServerLevel level, BlockPos center) {
        return nearest(level, center) <= (double) INSIDE_RADIUS * INSIDE_RADIUS;
    }

    public static Explanation explain(ServerLevel level, BlockPos center) {
        double d2 = nearest(level, center);
        if (d2 == Double.MAX_VALUE) return new Explanation(false, "offline: no player in this world");
        int d = (int) Math.sqrt(d2);
        return d <= ONLINE_RADIUS
                ? new Explanation(true, "online: a player is " + d + " blocks from the centre")
                : new Explanation(false, "offline: the nearest player is " + d + " blocks away (online within " + ONLINE_RADIUS + ")");
    }

    /** Squared horizontal distance from the centre to the nearest player. */
    private static double nearest(ServerLevel level, BlockPos center) {
        double best = Double.MAX_VALUE;
        if (level == null || center == null) return best;
        for (ServerPlayer p : level.m_6907_()) {
            double dx = p.m_20185_() - center.m_123341_(), dz = p.m_20189_() - center.m_123343_();
            best = Math.min(best, dx * dx + dz * dz);
        }
        return best;
    }
}
