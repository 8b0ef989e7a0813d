package com.example.villagerecruits.data;

import com.example.villagerecruits.sky.LandingPads;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the claimed {@link com.example.villagerecruits.sky.LandingPads} across restarts.
 * Stored on the overworld, like ConvoySaveData. Loading replaces the live pad sets.
 */
public class LandingPadSaveData extends SavedData {
    public static final String DATA_NAME = "village_landing_pads";

    /**
     * Both arrays are always written, even when empty.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        long[] pads = new long[com.example.villagerecruits.sky.LandingPads.PADS.size()];
        int i = 0;
        for (BlockPos p : com.example.villagerecruits.sky.LandingPads.PADS) pads[i++] = p.m_121878_();
        tag.m_128388_("Pads", pads);
        long[] large = new long[com.example.villagerecruits.sky.LandingPads.LARGE.size()];
        int j = 0;
        for (BlockPos p : com.example.villagerecruits.sky.LandingPads.LARGE) large[j++] = p.m_121878_();
        tag.m_128388_("LargePads", large);
        return tag;
    }

    /**
     * Clears each set before refilling it, so the live sets mirror the save. A tag missing either
     * key leaves that set empty.
     */
    public static LandingPadSaveData load(CompoundTag tag) {
        LandingPadSaveData data = new LandingPadSaveData();
        com.example.villagerecruits.sky.LandingPads.PADS.clear();
        for (long l : tag.m_128467_("Pads")) com.example.villagerecruits.sky.LandingPads.PADS.add(BlockPos.m_122022_(l));
        com.example.villagerecruits.sky.LandingPads.LARGE.clear();
        for (long l : tag.m_128467_("LargePads")) com.example.villagerecruits.sky.LandingPads.LARGE.add(BlockPos.m_122022_(l));
        return data;
    }

    public static LandingPadSaveData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        // When nothing is stored yet, the supplier creates an empty holder and leaves PADS and
        // LARGE as they are, unlike load.
        return overworld.m_8895_().m_164861_(LandingPadSaveData::load, LandingPadSaveData::new, DATA_NAME);
    }

    /** Mark the store dirty so the current pad sets get written out. Safe to call from any
     *  level; any failure is swallowed. */
    public static void markDirty(ServerLevel level) {
        try { get(level).m_77762_(); } catch (Throwable ignored) {}
    }

    /** Force the persisted set to load (and replace the live registry) right now. Any
     *  failure is swallowed. */
    public static void ensureLoaded(ServerLevel level) {
        // Only the first call for a level's storage runs load. Later calls return the cached
        // holder and do not replace the live sets.
        try { get(level); } catch (Throwable ignored) {}
    }
}
