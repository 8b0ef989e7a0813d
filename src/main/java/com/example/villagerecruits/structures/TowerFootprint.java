package com.example.villagerecruits.structures;

import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * The ground prints of the towers built at village centres: the box a
 * centre's building stands on, kept per centre.
 */
public final class TowerFootprint {

    private TowerFootprint() {}

    /** A building's print: its corner, its size on the ground and the height it stands at. */
    public record Print(int minX, int minZ, int sizeX, int sizeZ, int baseY) {}

    /** Centre key ({@link VillageFaction#centerKey}) -> print. Public for persistence. */
    public static final Map<Long, Print> PRINTS = new HashMap<>();

    /** The print recorded for a centre, or null. */
    public static Print of(BlockPos center) {
        if (center == null) return null;
        return PRINTS.get(VillageFaction.centerKey(center));
    }
}
