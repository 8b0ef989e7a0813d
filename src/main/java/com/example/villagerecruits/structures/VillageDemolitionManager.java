package com.example.villagerecruits.structures;

import com.example.villagerecruits.data.VillageDemolitionData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
 * Takes buildings of a village down: each box (minX, minY, minZ, maxX, maxY, maxZ) is cleared to
 * air, column by column from the top. The job is recorded in {@link VillageDemolitionData} while
 * it runs and dropped once every box is clear.
 */
public final class VillageDemolitionManager {

    private VillageDemolitionManager() {}

    /** Clears the works in {@code boxes} of the village at {@code center}; its centre is left standing. */
    public static void demolishWorks(ServerLevel level, BlockPos center, String factionId, List<int[]> boxes) {
        if (level == null || center == null || boxes == null || boxes.isEmpty()) return;
        VillageDemolitionData data = VillageDemolitionData.get(level);
        VillageDemolitionData.Job job = new VillageDemolitionData.Job(center.m_123341_() >> 4, center.m_123343_() >> 4,
                factionId, new ArrayList<>(boxes));
        job.partial = true;
        job.centerCleared = true;
        data.jobs.add(job);
        for (; job.boxIndex < job.boxes.size(); job.boxIndex++) {
            int[] b = job.boxes.get(job.boxIndex);
            for (int x = b[0]; x <= b[3]; x++) {
                for (int z = b[2]; z <= b[5]; z++) {
                    for (int y = b[4]; y >= b[1]; y--) {
                        BlockPos p = new BlockPos(x, y, z);
                        if (!level.m_8055_(p).m_60795_()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        data.jobs.remove(job);
        data.m_77762_();
    }
}
