package com.example.villagerecruits.data;

import com.example.villagerecruits.sky.LaunchPoints;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Overworld-scoped {@link SavedData} persisting the launch-point cache held by
 * {@link LaunchPoints}: the packed positions plus a facing byte per point.
 */
public class LaunchPointSaveData extends SavedData {

    /** Storage key inside the overworld data folder. */
    public static final String DATA_NAME = "village_launch_points";

    // ----- persistence -----

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Points and Facings are written as two separate arrays, and LaunchPoints.load receives
        // them back together as a pair.
        tag.m_128388_("Points", LaunchPoints.packedPositions());
        tag.m_128385_("Facings", LaunchPoints.packedFacings());
        return tag;
    }

    /**
     * The returned holder carries no fields. All state lives in LaunchPoints, so loading only
     * fills that cache.
     */
    public static LaunchPointSaveData load(CompoundTag tag) {
        LaunchPointSaveData data = new LaunchPointSaveData();
        long[] pts = tag.m_128467_("Points");
        int[] facings = tag.m_128465_("Facings");
        LaunchPoints.load(pts, facings);
        return data;
    }

    // ----- access -----

    /** The overworld-scoped instance, loaded or created on first access. */
    public static LaunchPointSaveData get(ServerLevel level) {
        // Storage is reached through the chain from the level rather than from the level's own
        // storage. Callers in any dimension therefore resolve to the one instance named DATA_NAME.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(LaunchPointSaveData::load, LaunchPointSaveData::new, DATA_NAME);
    }

    /** Flag the persisted launch-point data dirty; failures are ignored. */
    public static void markDirty(ServerLevel level) {
        // Throwable also swallows Errors. If the call fails, the change is not flagged and may
        // never be written.
        try {
            get(level).m_77762_();
        } catch (Throwable ignored) {
        }
    }

    /** Force the data to load; failures are ignored. */
    public static void ensureLoaded(ServerLevel level) {
        try {
            get(level);
        } catch (Throwable ignored) {
        }
    }
}
