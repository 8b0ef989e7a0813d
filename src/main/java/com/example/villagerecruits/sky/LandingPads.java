package com.example.villagerecruits.sky;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The landing pads laid in the world, and which village each serves. */
public final class LandingPads {

    private LandingPads() {}

    /** Every registered pad. */
    public static final Set<BlockPos> PADS = new LinkedHashSet<>();

    /** The pads whose nearest village centre is {@code center}, nearest first. */
    public static List<BlockPos> usablePadsOf(ServerLevel level, BlockPos center) {
        List<BlockPos> out = new ArrayList<>();
        if (center == null) return out;
        for (BlockPos p : PADS) {
            VillageFaction f = VillageFactionManager.getFactionOwningNearestCenter(level, p);
            if (f == null) continue;
            BlockPos best = null;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (best == null || c.m_123331_(p) < best.m_123331_(p)) best = c;
            }
            if (center.equals(best)) out.add(p);
        }
        out.sort((a, b) -> Double.compare(a.m_123331_(center), b.m_123331_(center)));
        return out;
    }
}
