package com.example.villagerecruits.expansion;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.SkyBridges;
import com.example.villagerecruits.sky.SkyVillages;
import com.example.villagerecruits.sky.service.ServiceStation;
import com.example.villagerecruits.sky.service.ServiceStations;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.Component;

/** How far apart a new village must keep from other villages and from players' service stations. */
public final class VillageSiteSpacing {

    private VillageSiteSpacing() {}

    /** Blocks between two sky village centres. */
    private static final int SKY_MIN_DISTANCE = 400;

    public static int skyMinDistance() { return SKY_MIN_DISTANCE; }

    /** The pad of a service station inside the island's reach of {@code pos} (flat), or null. */
    public static BlockPos conflictingStation(ServerLevel level, BlockPos pos) {
        double r = SkyBridges.reach();
        for (ServiceStation s : ServiceStations.STATIONS.values()) {
            double dx = s.pad.m_123341_() - pos.m_123341_(), dz = s.pad.m_123343_() - pos.m_123343_();
            if (dx * dx + dz * dz <= r * r) return s.pad;
        }
        return null;
    }

    /** Tells the station's owner that no sky village rose over his station. */
    public static void notifyStationTooClose(ServerLevel level, BlockPos pos, BlockPos station) {
        ServiceStation s = ServiceStations.at(station);
        ServerPlayer p = s == null ? null : level.m_7654_().m_6846_().m_11259_(s.owner);
        if (p != null) p.m_213846_(Component.m_237113_("[sky] A sky village would have risen at " + pos.m_123344_()
                + ", but your service station at " + station.m_123344_() + " is in its way."));
    }

    /** A centre (only sky centres when {@code skyOnly}) within {@code minDist} blocks (flat) of {@code pos}, or null. */
    public static BlockPos conflictingCenter(ServerLevel level, BlockPos pos, int minDist, boolean skyOnly) {
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null || skyOnly && !SkyVillages.isSkyCenter(c)) continue;
                double dx = c.m_123341_() - pos.m_123341_(), dz = c.m_123343_() - pos.m_123343_();
                if (dx * dx + dz * dz < (double) minDist * minDist) return c;
            }
        }
        return null;
    }
}
