package com.example.villagerecruits.npcgroups;

import net.minecraft.server.level.ServerLevel;

/** Tasks queued for village recruit groups. */
public final class VillageRecruitGroupQueue {

    private VillageRecruitGroupQueue() {}

    public static void process(ServerLevel level) {}
}
