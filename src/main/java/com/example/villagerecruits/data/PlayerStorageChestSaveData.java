/*
 * Mirrors PlayerStorageChest.CHESTS, which holds chest positions grouped by village centre key,
 * into the passed level's saved data, packing each position into one long. load clears the map and
 * refills it, and get's supplier clears it too, so a world without the file has no chests.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.economy.materials.PlayerStorageChest;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the villages' player storage chests ({@link PlayerStorageChest#CHESTS}); {@link #load} refills them.
 *
 * <pre>{Villages: [{Center: 4294967296000L, Chests: [L; 123L]}]}</pre>  (chests as BlockPos.asLong)
 */
public class PlayerStorageChestSaveData extends SavedData {

    public static final String DATA_NAME = "village_player_storage_chests";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag villages = new ListTag();
        PlayerStorageChest.CHESTS.forEach((key, chests) -> {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Center", key);
            // Each position is packed with BlockPos.asLong and unpacked with BlockPos.of on load;
            // the two conversions must stay paired.
            t.m_128388_("Chests", chests.stream().mapToLong(BlockPos::m_121878_).toArray());
            villages.add(t);
        });
        tag.m_128365_("Villages", villages);
        return tag;
    }

    public static PlayerStorageChestSaveData load(CompoundTag tag) {
        PlayerStorageChest.CHESTS.clear();
        ListTag villages = tag.m_128437_("Villages", 10);
        for (int i = 0; i < villages.size(); i++) {
            // A LinkedHashSet keeps the chests in the order the saved array lists them.
            Set<BlockPos> chests = new LinkedHashSet<>();
            for (long p : villages.m_128728_(i).m_128467_("Chests")) chests.add(BlockPos.m_122022_(p));
            PlayerStorageChest.CHESTS.put(villages.m_128728_(i).m_128454_("Center"), chests);
        }
        return new PlayerStorageChestSaveData();
    }

    /** The overworld's instance; a freshly created one starts with no chests. */
    public static PlayerStorageChestSaveData get(ServerLevel level) {
        // Uses the data storage of the level passed in, not the server's overworld, so the caller
        // decides which level holds the file.
        return level.m_8895_().m_164861_(PlayerStorageChestSaveData::load, () -> {
            PlayerStorageChest.CHESTS.clear();
            return new PlayerStorageChestSaveData();
        }, DATA_NAME);
    }
}
