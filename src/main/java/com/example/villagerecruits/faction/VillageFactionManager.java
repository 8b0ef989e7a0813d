package com.example.villagerecruits.faction;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The registry of village factions, keyed by faction id. Nothing founds a
 * faction here: the registry is filled from the world's saved data
 * ({@link com.example.villagerecruits.data.VillageFactionSaveData}) and is
 * changed in place by the jobs that own the factions.
 */
public final class VillageFactionManager {

    /** Guards {@link #getFactions()} for callers that change or walk it. */
    public static final Object FACTION_LOCK = new Object();

    /** Owner of AI recruits and leader of AI factions: no real player. */
    public static final UUID FAKE_OWNER =
            UUID.nameUUIDFromBytes("village_recruits:fake_owner".getBytes(StandardCharsets.UTF_8));

    private static final Map<String, VillageFaction> FACTIONS = new LinkedHashMap<>();

    private VillageFactionManager() {}

    // ---------------------------------------------------------------- lookup

    /** The faction with this id, or null. */
    public static VillageFaction getFaction(String id) {
        synchronized (FACTION_LOCK) {
            return FACTIONS.get(id);
        }
    }

    /** The live registry by id; change it under {@link #FACTION_LOCK}. */
    public static Map<String, VillageFaction> getFactions() {
        return FACTIONS;
    }

    /** A snapshot of every faction, safe to walk while the registry changes. */
    public static List<VillageFaction> getAllFactions() {
        synchronized (FACTION_LOCK) {
            return new ArrayList<>(FACTIONS.values());
        }
    }

    /** True for a generated AI village faction: their ids start with "village_"; player-built ones don't. */
    public static boolean isAiVillageFaction(String id) {
        return id != null && id.startsWith("village_");
    }

    // ---------------------------------------------------------------- nearest

    /** The faction's main center followed by its additional centers; entries may be null. */
    public static List<BlockPos> getAllCentersOfFaction(VillageFaction f) {
        List<BlockPos> centers = new ArrayList<>();
        centers.add(f.center);
        if (f.additionalCenters != null) centers.addAll(f.additionalCenters);
        return centers;
    }

    /**
     * The faction owning the village center (main or additional) nearest to
     * {@code pos}, or null when no faction holds a center.
     */
    public static VillageFaction getFactionOwningNearestCenter(ServerLevel level, BlockPos pos) {
        VillageFaction best = null;
        double bestSq = Double.MAX_VALUE;
        for (VillageFaction f : getAllFactions()) {
            for (BlockPos c : getAllCentersOfFaction(f)) {
                if (c == null) continue;
                double d = c.m_123331_(pos);
                if (d < bestSq) { bestSq = d; best = f; }
            }
        }
        return best;
    }

    /**
     * The faction whose anchor (its main center, else its root bed) is nearest
     * to {@code pos}, or null when no faction has one.
     */
    public static VillageFaction getNearestFaction(ServerLevel level, BlockPos pos) {
        VillageFaction best = null;
        double bestSq = Double.MAX_VALUE;
        for (VillageFaction f : getAllFactions()) {
            BlockPos anchor = f.center != null ? f.center : f.rootBed;
            if (anchor == null) continue;
            double d = anchor.m_123331_(pos);
            if (d < bestSq) { bestSq = d; best = f; }
        }
        return best;
    }

    // ---------------------------------------------------------------- founding

    /** Villages are founded in the overworld only. */
    public static boolean isVillageDimensionAllowed(ServerLevel level) {
        return level != null && level.m_46472_() == net.minecraft.world.level.Level.f_46428_;
    }
}
