package com.example.villagerecruits.armory;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * Reads and writes a faction's armory: the {@link Loadout} of each rank
 * ({@link VillageFaction#loadouts}) and the {@link GearSet}s filed per {@link GearKey}
 * ({@link VillageFaction#gear}).
 */
public final class ArmoryAccess {

    private ArmoryAccess() {}

    /** The rank's loadout; a fresh all-auto one (not stored) when the faction has none. */
    public static Loadout loadoutFor(VillageFaction faction, TroopClass rank) {
        Loadout l = faction == null ? null : faction.loadouts.get(rank);
        return l == null ? new Loadout() : l;
    }

    /** Stores the rank's loadout and marks the factions' save dirty. */
    public static void setLoadout(ServerLevel level, VillageFaction faction, TroopClass rank, Loadout loadout) {
        if (faction == null || rank == null || loadout == null) return;
        faction.loadouts.put(rank, loadout);
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
    }

    /** The gear filed under {@code key}, or {@code null} when none is. */
    public static GearSet gearFor(VillageFaction faction, GearKey key) {
        return faction == null || key == null ? null : faction.gear.get(key);
    }
}
