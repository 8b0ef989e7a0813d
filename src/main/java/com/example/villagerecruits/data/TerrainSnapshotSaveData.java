/*
 * Bridges VillageTerrainScan's in-memory snapshots to disk. Saving writes each snapshot's own
 * compound with its centre key added. Loading resets the scanner and adopts each readable snapshot
 * back under that key.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.world.TerrainSnapshot;
import com.example.villagerecruits.world.VillageTerrainScan;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists every village's terrain snapshot, keyed by village centre.
 *
 * @implNote Snapshots are kept in memory by {@link VillageTerrainScan}; this is
 * its disk side.
 */
public class TerrainSnapshotSaveData extends SavedData {
    public static final String DATA_NAME = "village_recruits_terrain";

    public static TerrainSnapshotSaveData get(ServerLevel level) {
        // Stored per level, so each dimension has its own snapshot record.
        return level.m_8895_().m_164861_(
                TerrainSnapshotSaveData::load, TerrainSnapshotSaveData::new, DATA_NAME);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, TerrainSnapshot> e : VillageTerrainScan.getAll().entrySet()) {
            if (e.getValue() == null) continue;
            CompoundTag st = e.getValue().save();
            // The centre goes into the snapshot's own compound rather than a wrapper, so load
            // reads it from the same tag it passes to TerrainSnapshot.load.
            st.m_128356_("Center", e.getKey());
            list.add(st);
        }
        tag.m_128365_("Snapshots", list);
        return tag;
    }

    public static TerrainSnapshotSaveData load(CompoundTag tag) {
        TerrainSnapshotSaveData data = new TerrainSnapshotSaveData();
        // Resetting first keeps snapshots from an earlier world out of the scanner.
        VillageTerrainScan.reset();
        ListTag list = tag.m_128437_("Snapshots", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag st = list.m_128728_(i);
            TerrainSnapshot snap = TerrainSnapshot.load(st);
            // Snapshots that fail to load, returning null, are skipped.
            if (snap != null) VillageTerrainScan.adopt(st.m_128454_("Center"), snap);
        }
        return data;
    }
}
