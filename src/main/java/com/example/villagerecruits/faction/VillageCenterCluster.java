package com.example.villagerecruits.faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The centres that make one village: a faction's centres chained to each
 * other within {@link #LINK} blocks, so a village that grew a second city
 * plan next to its first is still one village.
 */
public final class VillageCenterCluster {

    private VillageCenterCluster() {}

    /** Centres this close (on each axis) belong to the same village. */
    private static final int LINK = 160;

    /** The centres of {@code f} in the same village as {@code center}, that one included. */
    public static List<BlockPos> centersOfVillage(VillageFaction f, BlockPos center) {
        List<BlockPos> out = new ArrayList<>();
        if (center == null) return out;
        out.add(center);
        if (f == null) return out;
        List<BlockPos> rest = new ArrayList<>(VillageFactionManager.getAllCentersOfFaction(f));
        rest.removeIf(c -> c == null || c.equals(center));
        for (int i = 0; i < out.size(); i++) {
            BlockPos at = out.get(i);
            for (BlockPos c : new ArrayList<>(rest)) {
                if (Math.abs(c.m_123341_() - at.m_123341_()) <= LINK && Math.abs(c.m_123343_() - at.m_123343_()) <= LINK) {
                    out.add(c);
                    rest.remove(c);
                }
            }
        }
        return out;
    }
}
