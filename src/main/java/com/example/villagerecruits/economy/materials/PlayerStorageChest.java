package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.data.PlayerStorageChestSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The chests a village keeps for its players' storage, by village centre. */
public final class PlayerStorageChest {

    private PlayerStorageChest() {}

    /** Centre key ({@link VillageFaction#centerKey}) -> the chests' positions. Public for persistence. */
    public static final Map<Long, Set<BlockPos>> CHESTS = new HashMap<>();

    /** Records the chest at {@code pos} as one of the village's at {@code center}. */
    public static void add(ServerLevel level, BlockPos center, BlockPos pos) {
        if (center == null || pos == null) return;
        PlayerStorageChestSaveData data = PlayerStorageChestSaveData.get(level); // loaded before the chest is added
        if (CHESTS.computeIfAbsent(VillageFaction.centerKey(center), k -> new LinkedHashSet<>()).add(pos.m_7949_())) data.m_77762_();
    }
}
