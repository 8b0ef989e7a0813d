/*
 * Saves and restores TowerFootprint.PRINTS, one print per centre key holding a corner, a size and
 * a base height, in the passed level's saved data. load clears the map before refilling it, and
 * the missing-file path clears it too, so prints from a previously loaded world never survive into
 * another.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.TowerFootprint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the centre towers' prints ({@link TowerFootprint#PRINTS}); {@link #load} refills them.
 *
 * <pre>{Prints: [{Center: 4294967296000L, MinX: -4, MinZ: -4, SizeX: 9, SizeZ: 9, BaseY: 64}]}</pre>
 */
public class TowerFootprintSaveData extends SavedData {

    public static final String DATA_NAME = "village_tower_footprints";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag prints = new ListTag();
        // Fields are written by name through the record accessors. load passes them back to the
        // Print constructor in MinX, MinZ, SizeX, SizeZ, BaseY order, so reordering the record's
        // components means changing that call as well.
        TowerFootprint.PRINTS.forEach((key, p) -> {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Center", key);
            t.m_128405_("MinX", p.minX());
            t.m_128405_("MinZ", p.minZ());
            t.m_128405_("SizeX", p.sizeX());
            t.m_128405_("SizeZ", p.sizeZ());
            t.m_128405_("BaseY", p.baseY());
            prints.add(t);
        });
        tag.m_128365_("Prints", prints);
        return tag;
    }

    public static TowerFootprintSaveData load(CompoundTag tag) {
        TowerFootprint.PRINTS.clear();
        ListTag prints = tag.m_128437_("Prints", 10);
        for (int i = 0; i < prints.size(); i++) {
            CompoundTag t = prints.m_128728_(i);
            // A missing field reads as 0, so a damaged entry becomes a print with zero size at the
            // saved centre.
            TowerFootprint.PRINTS.put(t.m_128454_("Center"), new TowerFootprint.Print(t.m_128451_("MinX"), t.m_128451_("MinZ"),
                    t.m_128451_("SizeX"), t.m_128451_("SizeZ"), t.m_128451_("BaseY")));
        }
        return new TowerFootprintSaveData();
    }

    /** The overworld's instance; a freshly created one starts with no prints. */
    public static TowerFootprintSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TowerFootprintSaveData::load, () -> {
            TowerFootprint.PRINTS.clear();
            return new TowerFootprintSaveData();
        }, DATA_NAME);
    }
}
