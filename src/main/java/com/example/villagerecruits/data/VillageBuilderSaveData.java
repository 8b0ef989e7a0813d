package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.workers.VillageBuilderManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The village builders' saved state. {@link VillageBuilderManager} keeps its live jobs on the
 * builders' own worksites (their persistent data), so the file holds nothing of its own.
 */
public class VillageBuilderSaveData extends SavedData {

    public static final String DATA_NAME = "village_builders";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        return tag;
    }

    /** The overworld's instance. */
    public static VillageBuilderSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(t -> new VillageBuilderSaveData(), VillageBuilderSaveData::new, DATA_NAME);
    }
}
