package com.example.villagerecruits.sky.service;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.ServiceStationSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.AircraftBridge;
import com.example.villagerecruits.sky.LandingPads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The registry of aviation service stations, by landing pad, and the offers a flight gets: at a
 * player's station, coal from the chests nearest that pad for its fee; at its own faction's
 * aerodrome, free fuel from the faction's reserve.
 */
public final class ServiceStations {

    private ServiceStations() {}

    /** pad -> station; filled by {@link com.example.villagerecruits.data.ServiceStationSaveData}. */
    public static final Map<BlockPos, ServiceStation> STATIONS = new HashMap<>();

    /** Blocks of detour a flight weighs like one emerald of fee. */
    private static final double DETOUR_PER_EMERALD = 16.0;
    /** How far a free rival station is worth warning about. */
    private static final int RIVAL_RANGE = 256;

    /** The station on this pad, or null. */
    public static ServiceStation at(BlockPos pad) {
        return pad == null ? null : STATIONS.get(pad.m_7949_());
    }

    public static boolean enabled() {
        return VRConfig.COMMON.SKY_SERVICE_STATIONS_ENABLED.get();
    }

    // ---- the registry ----

    /** Opens a station on {@code pad} at the default fee; null when one is already there. */
    public static ServiceStation register(ServerLevel level, BlockPos pad, UUID owner, String ownerName) {
        if (level == null || pad == null || owner == null) return null;
        ServiceStationSaveData.ensureLoaded(level);
        if (at(pad) != null) return null;
        ServiceStation st = ServiceStation.fresh(pad, owner, ownerName, level.m_46467_());
        STATIONS.put(st.pad, st);
        ServiceStationSaveData.markDirty(level);
        return st;
    }

    /** Closes the station on {@code pad} (the pad stays), and forgets its blacklists. */
    public static boolean unregister(ServerLevel level, BlockPos pad) {
        if (level == null || pad == null) return false;
        ServiceStationSaveData.ensureLoaded(level);
        boolean had = STATIONS.remove(pad.m_7949_()) != null;
        if (had) {
            ServiceTrust.forgetStation(level, pad);
            ServiceStationSaveData.markDirty(level);
        }
        return had;
    }

    public static List<ServiceStation> ownedBy(UUID owner) {
        List<ServiceStation> out = new ArrayList<>();
        for (ServiceStation s : STATIONS.values()) if (s != null && s.owner.equals(owner)) out.add(s);
        return out;
    }

    /** The village whose nearest centre lies within landingPadVillageRange of the pad: its aerodrome. */
    public static VillageFaction factionOwning(ServerLevel level, BlockPos pad) {
        if (pad == null) return null;
        double r = VRConfig.COMMON.LANDING_PAD_VILLAGE_RANGE.get();
        VillageFaction best = null;
        double bestD = r * r;
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c != null && c.m_123331_(pad) <= bestD) { bestD = c.m_123331_(pad); best = f; }
            }
        }
        return best;
    }

    /** The containers within serviceChestRange of the pad that are nearer it than any other station, nearest first. */
    public static List<Container> chestsOf(ServerLevel level, BlockPos pad) {
        List<BlockPos> found = new ArrayList<>();
        int r = VRConfig.COMMON.SKY_SERVICE_CHEST_RANGE.get();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = pad.m_7918_(dx, dy, dz);
                    if (!(level.m_7702_(p) instanceof Container)) continue;
                    boolean mine = true;
                    for (BlockPos other : STATIONS.keySet()) {
                        if (!other.equals(pad) && other.m_123331_(p) < pad.m_123331_(p)) { mine = false; break; }
                    }
                    if (mine) found.add(p);
                }
            }
        }
        found.sort(Comparator.comparingDouble(p -> p.m_123331_(pad)));
        List<Container> out = new ArrayList<>();
        for (BlockPos p : found) {
            if (out.size() >= VRConfig.COMMON.SKY_SERVICE_CHEST_MAX.get()) break;
            out.add((Container) level.m_7702_(p));
        }
        return out;
    }

    /** Whether the station serves this faction free: its owner's own faction, unless told to charge it. */
    public static boolean servesFreeTo(ServerLevel level, ServiceStation st, String factionId) {
        if (st == null || factionId == null || st.chargeOwnFaction) return false;
        PlayerTeam team = level.m_6188_().m_83500_(st.ownerName);
        return team != null && factionId.equals(team.m_5758_());
    }

    /** Records what the station holds now. */
    public static void observeNow(ServerLevel level, BlockPos pad) {
        ServiceStation st = at(pad);
        if (st == null) return;
        List<Container> chests = chestsOf(level, pad);
        st.stockKnown = true;
        st.stockChests = chests.size();
        st.stockFuel = ServiceVisit.fuelInBlocks(chests);
        st.stockSeenAt = level.m_46467_();
        ServiceStationSaveData.markDirty(level);
    }

    public static String describe(ServerLevel level, ServiceStation s) {
        List<Container> chests = chestsOf(level, s.pad);
        return "[station] " + s.pad.m_123344_() + ": " + s.priceText()
                + (s.chargeOwnFaction ? "" : ", own faction free") + "; " + chests.size() + " chest(s), "
                + ServiceVisit.fuelInBlocks(chests) + " coal block(s); " + s.visits + " sale(s), "
                + s.totalPaid + " paid, " + s.fuelSold + " block(s) sold";
    }

    // ---- offers ----

    /** What a flight is offered at one pad. */
    public static final class Offer {
        public final BlockPos pad;
        /** The fee, in emeralds (or cargo percent). */
        public final int cost;
        /** Coal blocks it would take on. */
        public final int fuel;
        /** The player's station, or null at the faction's own aerodrome. */
        public final ServiceStation station;

        Offer(BlockPos pad, int cost, int fuel, ServiceStation station) {
            this.pad = pad;
            this.cost = cost;
            this.fuel = fuel;
            this.station = station;
        }

        /** Free fuel from the host faction's reserve: the flight's own aerodrome. */
        public boolean free() { return station == null; }
    }

    /**
     * The offer at {@code pad} for a flight of {@code factionId}, or null when it is not served
     * there: a blacklisted or distrusted station, a deck too small for the airframe, no fuel, or
     * (with {@code playerStationsOnly}) its own aerodrome.
     */
    public static Offer serviceFor(ServerLevel level, BlockPos pad, String factionId, Entity ship, boolean playerStationsOnly) {
        if (level == null || pad == null || factionId == null) return null;
        int want = Math.max(1, VRConfig.COMMON.SKY_AIR_CONVOY_FUEL_STACK.get() - ServiceRouting.reserveBlocks(ship, null));
        ServiceStation st = at(pad);
        if (st == null) {
            VillageFaction host = factionOwning(level, pad);
            if (playerStationsOnly || host == null || !host.id.equals(factionId) || !LandingPads.PADS.contains(pad)) return null;
            int fuel = Math.min(want, AviationFuel.available(host));
            return fuel > 0 ? new Offer(pad, 0, fuel, null) : null;
        }
        if (ServiceTrust.stationBlacklisted(factionId, pad) || ServiceTrust.distrusted(st.owner, factionId)) return null;
        if (oversized(ship) && !LandingPads.isLarge(pad)) return null;
        int fuel = Math.min(want, ServiceVisit.fuelInBlocks(chestsOf(level, pad)));
        if (fuel <= 0) return null;
        return new Offer(pad, servesFreeTo(level, st, factionId) ? 0 : st.amount, fuel, st);
    }

    /** The cheapest offer reachable from {@code from}, fee plus detour, skipping the pads in {@code skip}. */
    public static Offer bestFor(ServerLevel level, BlockPos from, String factionId, Entity ship, Set<BlockPos> skip,
                                boolean playerStationsOnly) {
        Offer best = null;
        double bestScore = Double.MAX_VALUE;
        List<BlockPos> pads = new ArrayList<>(STATIONS.keySet());
        for (BlockPos p : LandingPads.PADS) if (!STATIONS.containsKey(p)) pads.add(p);
        for (BlockPos p : pads) {
            if (skip != null && skip.contains(p)) continue;
            Offer o = serviceFor(level, p, factionId, ship, playerStationsOnly);
            if (o == null) continue;
            double score = o.cost + (from == null ? 0 : Math.sqrt(from.m_123331_(p)) / DETOUR_PER_EMERALD);
            if (score < bestScore) { bestScore = score; best = o; }
        }
        return best;
    }

    /** The warship needs a large deck. */
    private static boolean oversized(Entity ship) {
        return ship != null && AircraftBridge.Craft.WARSHIP.id().equals(ForgeRegistries.ENTITY_TYPES.getKey(ship.m_6095_()));
    }

    // ---- neighbours ----

    /** A warning about a free station of another player near this pad. */
    public static final class RivalWarning {
        /** This station charges and the rival is free: flights will not come here. */
        public final boolean hopeless;
        public final String text;

        RivalWarning(boolean hopeless, String text) {
            this.hopeless = hopeless;
            this.text = text;
        }
    }

    public static RivalWarning freeRivalNote(ServerLevel level, BlockPos pad, UUID me) {
        ServiceStation mine = at(pad);
        ServiceStation rival = null;
        for (ServiceStation s : STATIONS.values()) {
            if (s.owner.equals(me) || s.amount > 0 || s.pad.m_123331_(pad) > (double) RIVAL_RANGE * RIVAL_RANGE) continue;
            if (rival == null || s.pad.m_123331_(pad) < rival.pad.m_123331_(pad)) rival = s;
        }
        if (rival == null) return null;
        boolean hopeless = mine != null && mine.amount > 0;
        return new RivalWarning(hopeless, rival.ownerName + "'s station at " + rival.pad.m_123344_() + ", "
                + (int) Math.sqrt(rival.pad.m_123331_(pad)) + " blocks away, sells for free"
                + (hopeless ? ": flights will fill up there, not here." : "."));
    }

    /** Another player's station close enough to share this pad's chests, by owner name; null when none. */
    public static String nearbyOwnerName(ServerLevel level, BlockPos pad, UUID me) {
        double r = 2.0 * VRConfig.COMMON.SKY_SERVICE_CHEST_RANGE.get();
        for (ServiceStation s : STATIONS.values()) {
            if (!s.owner.equals(me) && !s.pad.equals(pad) && s.pad.m_123331_(pad) <= r * r) return s.ownerName;
        }
        return null;
    }
}
