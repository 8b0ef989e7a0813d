package com.example.villagerecruits.fog;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.intel.IntelData;
import com.example.villagerecruits.intel.IntelRecord;
import com.example.villagerecruits.intel.IntelState;
import com.talhanation.recruits.config.RecruitsServerConfig;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fog of war is OFF when EITHER Recruits' fog-of-war config or Village Recruits' own
 * config switch is OFF.
 */
public final class FogAccess {

    private FogAccess() {}

    /**
     * @return {@code true} iff fog is on by both Recruits and Village Recruits.
     */
    public static boolean enabled() {
        // Our switch is checked first, so Recruits' config is not read at all when ours is off.
        return VRConfig.COMMON.FOG_ENABLED.get() && recruitsFogEnabled();
    }

    /**
     * Recruits' own switch. If Recruits is missing or its config key is renamed,
     * fall back to allowing fog so a missing switch never disables the feature.
     */
    private static boolean recruitsFogEnabled() {
        // UNREADABLE counts as on, so only an explicit OFF from Recruits disables fog.
        return baseSwitch() != Tri.OFF;
    }

    /** Tri-state result so a genuine "fog off" is NEVER confused with a read failure. */
    public enum Tri { ON, OFF, UNREADABLE }

    /** Reads Recruits' {@code FogOfWarEnabled}, distinguishing a genuine OFF from "could not read". */
    public static Tri baseSwitch() {
        try {
            // A missing Recruits class, a non-Boolean value or a null unboxing all land in the
            // catch below as UNREADABLE.
            return ((Boolean) RecruitsServerConfig.FogOfWarEnabled.get())
                    ? Tri.ON : Tri.OFF;
        } catch (Throwable ignored) {
            return Tri.UNREADABLE;
        }
    }

    /** Village Recruits switch alone. */
    public static boolean ourSwitch() {
        return VRConfig.COMMON.FOG_ENABLED.get();
    }

    /**
     * Whether a viewer always sees a village: its own faction's, or an ally's when allies are
     * configured to be visible.
     */
    public static boolean alwaysVisible(String viewerFactionId, String villageFactionId) {
        // A null on either side never grants permanent visibility.
        if (viewerFactionId == null || villageFactionId == null) return false;
        if (viewerFactionId.equals(villageFactionId)) return true;   // they own it — always
        return VRConfig.COMMON.FOG_ALLIES_VISIBLE.get()
                && FactionTargeting.allied(viewerFactionId, villageFactionId);
    }

    /** Whether {@code sighting} is recent enough to count as fresh. */
    public static boolean isFresh(ServerLevel level, VillageSighting sighting) {
        if (sighting == null) return false;
        // Ages are in game ticks. A lastSeen ahead of the current time gives a negative age, which
        // counts as fresh. Example: a limit of 200, lastSeen 1000 and a current time of 1150 give
        // age 150, which is fresh.
        long age = level.m_46467_() - sighting.lastSeen;
        return age <= VRConfig.COMMON.FOG_FRESH_TICKS.get();
    }

    /**
     * Reveals one centre to every online player whose team is {@code factionId}. The sighting
     * records which faction the village belongs to ({@code villageFactionId}).
     */
    public static void shareWithFaction(ServerLevel level, String factionId, BlockPos center,
                                        String villageFactionId, int recruitCount, boolean capital) {
        // Nothing is recorded while fog is off, so no sightings build up in that time.
        if (!enabled() || level == null || factionId == null || center == null) return;
        long key = VillageFaction.centerKey(center);
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // Players with no team are skipped; the rest must match factionId exactly.
            if (p.m_5647_() == null || !factionId.equals(p.m_5647_().m_5758_())) continue;
            FogData.see(level, p.m_20148_(), key, center, villageFactionId, recruitCount, capital);
        }
    }

    /**
     * Reveals everything {@code sourceFactionId} knows to one player: its own centres and every
     * centre in its intel that is in the KNOWN state.
     *
     * @return how many centres this revealed that the player did NOT already know about
     */
    public static int revealKnownTo(ServerLevel level, ServerPlayer player, String sourceFactionId) {
        if (!enabled() || player == null || sourceFactionId == null) return 0;
        int revealed = 0;
        // 1) Their own centres.
        VillageFaction source = VillageFactionManager.getFaction(sourceFactionId);
        if (source != null) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(source)) {
                if (c == null) continue;
                // Own centres go in with a count of -1, which recordSale clamps to 0, and are
                // never flagged as capital.
                if (recordSale(level, player, c, sourceFactionId, -1, false)) revealed++;
            }
        }
        // 2) Centres from their intel, KNOWN records only.
        for (Map.Entry<Long, IntelRecord> e : IntelData.allFor(sourceFactionId).entrySet()) {
            IntelRecord r = e.getValue();
            if (r.state != IntelState.KNOWN) continue;
            if (recordSale(level, player, r.targetCenter, r.targetFactionId, r.garrisonEstimate, false)) revealed++;
        }
        return revealed;
    }

    /** @return {@code true} if the sale is NEW knowledge for this player. */
    private static boolean recordSale(ServerLevel level, ServerPlayer player, BlockPos center,
                                      String villageFactionId, int count, boolean capital) {
        long key = VillageFaction.centerKey(center);
        // Checked before the call below records the sighting; afterwards every centre would look
        // already known. A centre listed both as owned and in intel is therefore counted once.
        boolean isNew = FogData.sighting(player.m_20148_(), key) == null;
        // Route through FogData.see so a sale is recorded the same way as a sighting.
        FogData.see(level, player.m_20148_(), key, center, villageFactionId, Math.max(0, count), capital);
        return isNew;
    }
}
