package com.example.villagerecruits.tanks;

import com.example.villagerecruits.faction.VillageFaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;

/**
 * The magazines of a faction's tank factories: the barrels the works keep
 * their shells and parts in, registered by position per faction.
 */
public final class TankMagazine {

    private TankMagazine() {}

    /** Faction id -> positions of its factory barrels. Public for persistence. */
    public static final Map<String, Set<BlockPos>> BARRELS = new HashMap<>();

    /** The faction's magazines that are still containers in the level. */
    public static Collection<Container> magazinesOf(ServerLevel level, VillageFaction faction) {
        List<Container> out = new ArrayList<>();
        if (level == null || faction == null) return out;
        for (BlockPos pos : BARRELS.getOrDefault(faction.id, Set.of())) {
            if (level.m_7702_(pos) instanceof Container c) out.add(c);
        }
        return out;
    }
}
