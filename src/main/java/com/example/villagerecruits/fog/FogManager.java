package com.example.villagerecruits.fog;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.FogSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRQueries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The recorder: on each pass, records every village centre a player is close enough to see,
 * together with its recruit count and capital flag.
 */
public final class FogManager {

    private FogManager() {}

    /** How often the recorder runs, in ticks. */
    public static final int INTERVAL_TICKS = 40;

    /**
     * Passes after load during which an empty centre list is not yet taken as final; after that the
     * existing centres are sealed even if there are none.
     */
    private static final int GRANDFATHER_GRACE_PASSES = 25;

    /**
     * One counter shared by every level; a tick call on any level advances it.
     */
    private static int passesSinceLoad;

    /** Called from the server tick; a no-op unless {@link FogAccess#enabled()}. */
    public static void tick(ServerLevel level) {
        // While fog is off the counter does not advance, so the grace window is paused.
        if (!FogAccess.enabled()) return;

        // Make sure the fog store is loaded for this level.
        FogSaveData.get(level);
        // If tick runs every INTERVAL_TICKS, the 25 grace passes span 1000 ticks, which is 50 s at
        // 20 ticks per second.
        passesSinceLoad++;

        // Mark the centres that already exist so the first pass does not report them all as new.
        grandfatherExisting(level);

        List<ServerPlayer> players = level.m_7654_().m_6846_().m_11314_();
        if (players.isEmpty()) return;

        double radius = VRConfig.COMMON.FOG_DISCOVERY_RADIUS.get();
        // Squared distances avoid a square root. Example: a radius of 64 gives 4096.
        double radiusSq = radius * radius;

        for (Map.Entry<BlockPos, String> e : allCenters(level).entrySet()) {
            BlockPos center = e.getKey();
            String factionId = e.getValue();
            long key = VillageFaction.centerKey(center);

            // Recruit count and capital flag are looked up lazily, once per centre, and only
            // when some player is close enough.
            int count = -1;
            boolean capital = false;
            for (ServerPlayer p : players) {
                if (p.m_9236_() != level) continue;
                if (p.m_20183_().m_123331_(center) > radiusSq) continue;
                // count < 0 means "not looked up yet". A negative query result repeats the lookup
                // for the next player.
                if (count < 0) {
                    count = VRQueries.countRecruitsAtCenter(level, factionId, center);
                    capital = VRQueries.isCapital(factionId, center);
                }
                FogData.see(level, p.m_20148_(), key, center, factionId, count, capital);
            }
        }
    }

    /**
     * Every centre the fog knows about: the claim integration's centres plus every faction's own
     * centres. {@code putIfAbsent} keeps the first faction recorded for a centre.
     */
    public static Map<BlockPos, String> allCenters(ServerLevel level) {
        // The map is copied so the integration's map is left untouched. Claim entries go in first,
        // so they win over faction entries for the same centre.
        Map<BlockPos, String> out = new HashMap<>(VillageClaimIntegration.getAllCentersWithFactions(level));
        // Walk the live faction list under the manager's lock.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            for (VillageFaction f : VillageFactionManager.getAllFactions()) {
                if (f == null || f.id == null) continue;
                for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                    if (c != null) out.putIfAbsent(c, f.id);
                }
            }
        }
        return out;
    }

    /**
     * Marks every currently known centre as grandfathered, once, so the first pass cannot stamp the
     * whole map as "new". While no centres are visible it waits up to
     * {@link #GRANDFATHER_GRACE_PASSES} passes before sealing.
     */
    public static void grandfatherExisting(ServerLevel level) {
        if (FogData.grandfatherDone) return;
        Map<BlockPos, String> centers = allCenters(level);
        // Once the grace runs out, the seal happens even with no centres, and every centre that
        // appears later counts as new.
        if (centers.isEmpty() && passesSinceLoad < GRANDFATHER_GRACE_PASSES) return;
        for (BlockPos center : centers.keySet()) {
            FogData.GRANDFATHERED.add(VillageFaction.centerKey(center));
        }
        FogData.grandfatherDone = true;
        // Marked dirty so the seal and the grandfathered set are saved with the fog data.
        FogData.markDirty(level);
    }

    /** Resets the pass counter so the next load gets a fresh grace window. */
    public static void reset() {
        // grandfatherDone is not cleared here, so an already sealed store stays sealed.
        passesSinceLoad = 0;
    }
}
