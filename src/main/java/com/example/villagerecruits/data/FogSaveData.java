/*
 * Writes every player's remembered village sightings, plus the grandfathered key set and its done
 * flag, from FogData's static state into one overworld file, and rebuilds that state from it. load
 * resets FogData before filling it, and get's supplier resets it too, so the static maps mirror
 * the file of the world being played rather than adding to an earlier one.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.fog.FogData;
import com.example.villagerecruits.fog.VillageSighting;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists {@link FogData} in the overworld as {@code village_fog}:
 * {@code {Players:[{Id:[I;..], Sightings:[{Key:1L, X:0, Y:64, Z:0, Faction:"village_1",
 * Recruits:2, Capital:1b, LastSeen:80L}]}], Grandfathered:[L;..], GrandfatherDone:1b}}.
 */
public class FogSaveData extends SavedData {

    public static final String DATA_NAME = "village_fog";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        // Each sighting keeps its map key separately from its centre coordinates, so the key is
        // restored exactly as stored rather than recomputed from X, Y and Z.
        for (Map.Entry<UUID, Map<Long, VillageSighting>> p : FogData.SIGHTINGS.entrySet()) {
            CompoundTag pt = new CompoundTag();
            pt.m_128362_("Id", p.getKey());
            ListTag list = new ListTag();
            for (Map.Entry<Long, VillageSighting> e : p.getValue().entrySet()) {
                VillageSighting s = e.getValue();
                CompoundTag st = new CompoundTag();
                st.m_128356_("Key", e.getKey());
                st.m_128405_("X", s.center.m_123341_());
                st.m_128405_("Y", s.center.m_123342_());
                st.m_128405_("Z", s.center.m_123343_());
                // A sighting with no faction omits the Faction key; load then passes null to the
                // VillageSighting constructor.
                if (s.factionId != null) st.m_128359_("Faction", s.factionId);
                st.m_128405_("Recruits", s.recruits);
                st.m_128379_("Capital", s.capital);
                st.m_128356_("LastSeen", s.lastSeen);
                list.add(st);
            }
            pt.m_128365_("Sightings", list);
            players.add(pt);
        }
        tag.m_128365_("Players", players);
        // The set goes out as a long array in the set's iteration order, which carries no meaning
        // on load.
        tag.m_128388_("Grandfathered", FogData.GRANDFATHERED.stream().mapToLong(Long::longValue).toArray());
        tag.m_128379_("GrandfatherDone", FogData.grandfatherDone);
        return tag;
    }

    public static FogSaveData load(CompoundTag tag) {
        FogData.reset();
        ListTag players = tag.m_128437_("Players", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag pt = players.m_128728_(i);
            Map<Long, VillageSighting> mine = new HashMap<>();
            ListTag list = pt.m_128437_("Sightings", 10);
            for (int j = 0; j < list.size(); j++) {
                CompoundTag st = list.m_128728_(j);
                BlockPos c = new BlockPos(st.m_128451_("X"), st.m_128451_("Y"), st.m_128451_("Z"));
                mine.put(st.m_128454_("Key"), new VillageSighting(c, st.m_128441_("Faction") ? st.m_128461_("Faction") : null,
                        st.m_128451_("Recruits"), st.m_128471_("Capital"), st.m_128454_("LastSeen")));
            }
            FogData.SIGHTINGS.put(pt.m_128342_("Id"), mine);
        }
        // A file without Grandfathered yields an empty array, so nothing is added; a missing
        // GrandfatherDone reads as false.
        for (long k : tag.m_128467_("Grandfathered")) FogData.GRANDFATHERED.add(k);
        FogData.grandfatherDone = tag.m_128471_("GrandfatherDone");
        return new FogSaveData();
    }

    /** The overworld's instance; a fresh one starts with empty fog. */
    public static FogSaveData get(ServerLevel level) {
        // Always taken from the overworld's storage. The supplier clears FogData so a new world
        // does not start with sightings left over from one loaded earlier.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(FogSaveData::load, () -> {
            FogData.reset();
            return new FogSaveData();
        }, DATA_NAME);
    }
}
