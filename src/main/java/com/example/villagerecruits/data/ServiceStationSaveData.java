/*
 * Mirrors three static collections into one saved-data record in the overworld's data storage: the
 * station registry, the faction pad blacklist and the per-player robbery counts. Saving walks each
 * static map and writes it as a list of compounds. Loading clears the same maps and refills them,
 * so the data lives in the statics, not in the instance. Call markDirty after changing any of
 * those maps so the next world save writes them.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.sky.service.ServiceStation;
import com.example.villagerecruits.sky.service.ServiceStations;
import com.example.villagerecruits.sky.service.ServiceTrust;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists the service-station registry, the trust blacklist and robbery counters. */
public class ServiceStationSaveData extends SavedData {
    /**
     * Storage key naming this record's file; changing it orphans existing saves.
     */
    public static final String DATA_NAME = "village_service_stations";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Stations without a pad are skipped because the pad is the key that load re-inserts them
        // under.
        ListTag stations = new ListTag();
        for (ServiceStation st : ServiceStations.STATIONS.values()) {
            if (st == null || st.pad == null) continue;
            stations.add(st.save());
        }
        tag.m_128365_("Stations", stations);

        ListTag bans = new ListTag();
        for (Map.Entry<String, Set<BlockPos>> e : ServiceTrust.BLACKLIST.entrySet()) {
            // Factions with no banned pads are not written, which matches load, where an empty set
            // is never stored.
            if (e.getKey() == null || e.getValue().isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("Faction", e.getKey());
            long[] pads = new long[e.getValue().size()];
            int i = 0;
            // Each pad is packed into one long and unpacked with BlockPos.of on load; array order
            // follows set iteration and does not matter because load rebuilds a set.
            for (BlockPos p : e.getValue()) pads[i++] = p.m_121878_();
            t.m_128388_("Pads", pads);
            bans.add(t);
        }
        tag.m_128365_("Blacklist", bans);

        ListTag robberies = new ListTag();
        for (Map.Entry<UUID, Map<String, Integer>> e : ServiceTrust.ROBBERIES.entrySet()) {
            // Null faction keys or counts are dropped per entry, so a player whose entries were
            // all null still gets an empty Counts compound, which load then discards.
            if (e.getKey() == null || e.getValue().isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128362_("Player", e.getKey());
            CompoundTag counts = new CompoundTag();
            for (Map.Entry<String, Integer> c : e.getValue().entrySet()) {
                if (c.getKey() != null && c.getValue() != null)
                    counts.m_128405_(c.getKey(), c.getValue());
            }
            t.m_128365_("Counts", counts);
            robberies.add(t);
        }
        tag.m_128365_("Robberies", robberies);
        return tag;
    }

    public static ServiceStationSaveData load(CompoundTag tag) {
        ServiceStationSaveData data = new ServiceStationSaveData();
        // Clearing first makes load replace rather than merge, so stations registered before the
        // record is read are dropped.
        ServiceStations.STATIONS.clear();
        ListTag stations = tag.m_128437_("Stations", 10);
        for (int i = 0; i < stations.size(); i++) {
            ServiceStation st = ServiceStation.load(stations.m_128728_(i));
            if (st != null && st.pad != null) ServiceStations.STATIONS.put(st.pad, st);
        }

        ServiceTrust.BLACKLIST.clear();
        ListTag bans = tag.m_128437_("Blacklist", 10);
        for (int i = 0; i < bans.size(); i++) {
            CompoundTag t = bans.m_128728_(i);
            String faction = t.m_128461_("Faction");
            // getString yields an empty string for a missing key, so rows without a faction are
            // skipped.
            if (faction.isEmpty()) continue;
            Set<BlockPos> pads = new HashSet<>();
            for (long l : t.m_128467_("Pads")) pads.add(BlockPos.m_122022_(l));
            if (!pads.isEmpty()) ServiceTrust.BLACKLIST.put(faction, pads);
        }

        ServiceTrust.ROBBERIES.clear();
        ListTag robberies = tag.m_128437_("Robberies", 10);
        for (int i = 0; i < robberies.size(); i++) {
            CompoundTag t = robberies.m_128728_(i);
            if (!t.m_128403_("Player")) continue;
            CompoundTag counts = t.m_128469_("Counts");
            Map<String, Integer> mine = new HashMap<>();
            // Every key in Counts is read back as an int robbery count for that faction.
            for (String k : counts.m_128431_()) mine.put(k, counts.m_128451_(k));
            if (!mine.isEmpty()) ServiceTrust.ROBBERIES.put(t.m_128342_("Player"), mine);
        }
        return data;
    }

    public static ServiceStationSaveData get(ServerLevel level) {
        // Always resolves the server's overworld storage, so every dimension shares this single
        // record whichever level is passed in.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                ServiceStationSaveData::load, ServiceStationSaveData::new, DATA_NAME);
    }

    public static void markDirty(ServerLevel level) {
        // Any exception is swallowed, and the data then stays unmarked and is not written on the
        // next save.
        try { get(level).m_77762_(); } catch (Throwable ignored) {}
    }

    public static void ensureLoaded(ServerLevel level) {
        // Fetching the record runs load on first access, filling the static maps before anything
        // reads them; errors are ignored.
        try { get(level); } catch (Throwable ignored) {}
    }
}
