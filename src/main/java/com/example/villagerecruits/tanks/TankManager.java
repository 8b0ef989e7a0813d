package com.example.villagerecruits.tanks;

import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The tanks each village has out at a fight. */
public final class TankManager {

    private TankManager() {}

    /** Centre key -> the village's tanks out. */
    public static final Map<Long, List<TankParty.Deployment>> DEPLOYED = new HashMap<>();

    /** The tanks sent out from the village at {@code center}. */
    public static List<TankParty.Deployment> deployedFromCenter(BlockPos center) {
        return center == null ? List.of() : DEPLOYED.getOrDefault(VillageFaction.centerKey(center), List.of());
    }
}
