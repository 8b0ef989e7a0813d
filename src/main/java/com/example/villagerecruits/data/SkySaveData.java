/*
 * Saves and restores the static sky state as one saved-data record: sky-village centres, the
 * hangar (parked craft, assembly timers and kinds, commissions and build queues), bridge islets,
 * and the two retrofit ramp sets. Most collections are flattened into parallel primitive arrays
 * that share an index, while commissions and queues use lists of compounds. load clears each
 * static collection before refilling it. Where parallel arrays differ in length, it reads only as
 * far as the shorter key arrays and defaults the optional ones. The record lives in the storage of
 * the level given to get.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.sky.AircraftBridge;
import com.example.villagerecruits.sky.SkyBridges;
import com.example.villagerecruits.sky.SkyHangar;
import com.example.villagerecruits.sky.SkyRetrofit;
import com.example.villagerecruits.sky.SkyVillages;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the sky subsystems in one record: the sky-village centres, the
 * hangar (parked craft, assembly timers, commissions, queues), the sky-bridge
 * islets, and the retrofit's cleared-ramp sets.
 */
public class SkySaveData extends SavedData {
    /**
     * Storage key for this record.
     */
    public static final String DATA_NAME = "village_sky";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Sky-village centres.
        long[] sky = new long[SkyVillages.SKY_CENTERS.size()];
        int i = 0;
        for (long k : SkyVillages.SKY_CENTERS) sky[i++] = k;
        tag.m_128388_("SkyCenters", sky);

        // Parked fleets: parallel arrays (center | craft ordinal | count).
        int n = 0;
        // The first pass counts every parked (centre, craft) pair so the arrays can be sized. For
        // example, centre A with two craft kinds and centre B with one give n = 3 rows.
        for (Map<AircraftBridge.Craft, Integer> m : SkyHangar.PARKED.values()) n += m.size();
        long[] hc = new long[n]; int[] hk = new int[n]; int[] hn = new int[n];
        int j = 0;
        for (Map.Entry<Long, Map<AircraftBridge.Craft, Integer>> e : SkyHangar.PARKED.entrySet())
            for (Map.Entry<AircraftBridge.Craft, Integer> c : e.getValue().entrySet()) {
                // Craft is saved by ordinal, so reordering the enum would remap saved counts; load
                // drops ordinals outside the current enum.
                hc[j] = e.getKey(); hk[j] = c.getKey().ordinal(); hn[j] = c.getValue(); j++;
            }
        tag.m_128388_("HangarCenters", hc);
        tag.m_128385_("HangarCraft", hk);
        tag.m_128385_("HangarCount", hn);

        // Craft being assembled: parallel arrays (center | done-at time
        // | craft ordinal, -1 when the kind is unknown).
        long[] asmC = new long[SkyHangar.ASSEMBLING.size()];
        long[] asmT = new long[SkyHangar.ASSEMBLING.size()];
        int[] asmK = new int[SkyHangar.ASSEMBLING.size()];
        int k = 0;
        for (Map.Entry<Long, Long> e : SkyHangar.ASSEMBLING.entrySet()) {
            asmC[k] = e.getKey(); asmT[k] = e.getValue();
            AircraftBridge.Craft c = SkyHangar.ASSEMBLING_KIND.get(e.getKey());
            // The -1 marker means no kind is recorded; load keeps the centre's timer but skips
            // negative kinds.
            asmK[k] = c == null ? -1 : c.ordinal(); k++;
        }
        tag.m_128388_("AsmCenters", asmC);
        tag.m_128388_("AsmDoneAt", asmT);
        tag.m_128385_("AsmCraft", asmK);

        // Commissioning: center -> player UUID.
        ListTag comm = new ListTag();
        for (Map.Entry<Long, UUID> e : SkyHangar.COMMISSION.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.m_128356_("c", e.getKey());
            row.m_128362_("p", e.getValue());
            comm.add(row);
        }
        tag.m_128365_("Commissions", comm);

        // Build queues: center -> ordered craft names.
        ListTag queues = new ListTag();
        for (Map.Entry<Long, List<AircraftBridge.Craft>> e : SkyHangar.QUEUE.entrySet()) {
            // Empty or null queues are not written, and null crafts inside a queue are skipped.
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            CompoundTag row = new CompoundTag();
            row.m_128356_("c", e.getKey());
            ListTag items = new ListTag();
            for (AircraftBridge.Craft c : e.getValue())
                if (c != null) items.add(StringTag.m_129297_(c.name()));
            row.m_128365_("q", items);
            queues.add(row);
        }
        tag.m_128365_("Queues", queues);

        // Sky-bridge islets: parallel arrays (owner | pos | subtype | from | rot).
        int isl = 0;
        for (List<SkyBridges.Islet> l : SkyBridges.ISLETS.values()) isl += l.size();
        long[] io = new long[isl]; long[] ip = new long[isl];
        ListTag isub = new ListTag();
        long[] ifrom = new long[isl]; int[] irot = new int[isl];
        // Owners are written separately so an owner whose islet list is empty still comes back
        // with an empty list.
        long[] owners = new long[SkyBridges.ISLETS.size()];
        int a = 0, b = 0;
        for (Map.Entry<Long, List<SkyBridges.Islet>> e : SkyBridges.ISLETS.entrySet()) {
            owners[b++] = e.getKey();
            for (SkyBridges.Islet p : e.getValue()) {
                // Skipped islets do not advance a, so only the first a slots of the position
                // arrays describe written islets.
                if (p == null || p.pos == null) continue;
                io[a] = e.getKey();
                ip[a] = p.pos.m_121878_();
                // Long.MIN_VALUE stands for "no from position", and load turns it back into null.
                ifrom[a] = p.from == null ? Long.MIN_VALUE : p.from.m_121878_();
                irot[a] = p.rotation;
                // A null subtype is written as "" and read back as null, so an empty-string
                // subtype also comes back as null.
                isub.add(StringTag.m_129297_(p.subtype == null ? "" : p.subtype));
                a++;
            }
        }
        tag.m_128388_("IsletOwners", owners);
        tag.m_128388_("IsletOf", io);
        tag.m_128388_("IsletPos", ip);
        tag.m_128365_("IsletSubtype", isub);
        tag.m_128388_("IsletFrom", ifrom);
        tag.m_128385_("IsletRot", irot);

        // Retrofit: ramps already cleared.
        long[] cleared = new long[SkyRetrofit.RAMPS_CLEARED.size()];
        int ci = 0; for (long ck : SkyRetrofit.RAMPS_CLEARED) cleared[ci++] = ck;
        tag.m_128388_("RampsCleared", cleared);
        long[] cleared2 = new long[SkyRetrofit.RAMPS_CLEARED_HIGH.size()];
        int ci2 = 0; for (long ck : SkyRetrofit.RAMPS_CLEARED_HIGH) cleared2[ci2++] = ck;
        tag.m_128388_("RampsClearedHigh", cleared2);
        return tag;
    }

    public static SkySaveData load(CompoundTag tag) {
        SkySaveData data = new SkySaveData();

        SkyVillages.SKY_CENTERS.clear();
        for (long k : tag.m_128467_("SkyCenters")) SkyVillages.SKY_CENTERS.add(k);

        SkyHangar.PARKED.clear();
        long[] hc = tag.m_128467_("HangarCenters");
        int[] hk = tag.m_128465_("HangarCraft");
        int[] hn = tag.m_128465_("HangarCount");
        // Only rows present in all three arrays are read. For example, lengths 5, 5 and 4 restore
        // 4 rows.
        int n = Math.min(hc.length, Math.min(hk.length, hn.length));
        AircraftBridge.Craft[] crafts = AircraftBridge.Craft.values();
        for (int i = 0; i < n; i++) {
            // Rows with a count of zero or less, or an ordinal outside the current Craft values,
            // are dropped. For example, ordinal 7 with five constants is skipped.
            if (hn[i] <= 0 || hk[i] < 0 || hk[i] >= crafts.length) continue;
            SkyHangar.PARKED.computeIfAbsent(hc[i], x -> new EnumMap<>(AircraftBridge.Craft.class))
                    .put(crafts[hk[i]], hn[i]);
        }

        SkyHangar.ASSEMBLING.clear();
        SkyHangar.ASSEMBLING_KIND.clear();
        long[] asmC = tag.m_128467_("AsmCenters");
        long[] asmT = tag.m_128467_("AsmDoneAt");
        int[] asmK = tag.m_128465_("AsmCraft");
        // The done-at timer is restored even when its craft kind is missing or out of range.
        for (int i = 0; i < asmC.length && i < asmT.length; i++) {
            SkyHangar.ASSEMBLING.put(asmC[i], asmT[i]);
            if (i < asmK.length && asmK[i] >= 0 && asmK[i] < crafts.length)
                SkyHangar.ASSEMBLING_KIND.put(asmC[i], crafts[asmK[i]]);
        }

        SkyHangar.QUEUE.clear();
        ListTag queues = tag.m_128437_("Queues", 10);
        for (int i = 0; i < queues.size(); i++) {
            CompoundTag row = queues.m_128728_(i);
            ListTag items = row.m_128437_("q", 8);
            List<AircraftBridge.Craft> l = new ArrayList<>();
            for (int j = 0; j < items.size(); j++) {
                // Names that no longer match a Craft constant are skipped instead of failing the
                // whole load.
                try { l.add(AircraftBridge.Craft.valueOf(items.m_128778_(j))); }
                catch (IllegalArgumentException ignored) {}
            }
            if (!l.isEmpty()) SkyHangar.QUEUE.put(row.m_128454_("c"), l);
        }

        SkyHangar.COMMISSION.clear();
        ListTag comm = tag.m_128437_("Commissions", 10);
        for (int i = 0; i < comm.size(); i++) {
            CompoundTag row = comm.m_128728_(i);
            // Commission rows lacking a player UUID are ignored.
            if (!row.m_128403_("p")) continue;
            SkyHangar.COMMISSION.put(row.m_128454_("c"), row.m_128342_("p"));
        }

        SkyBridges.ISLETS.clear();
        // Empty lists are created for every saved owner first, so owners that had no islets
        // survive the round trip.
        for (long owner : tag.m_128467_("IsletOwners"))
            SkyBridges.ISLETS.computeIfAbsent(owner, x -> new ArrayList<>());
        long[] io = tag.m_128467_("IsletOf");
        long[] ip = tag.m_128467_("IsletPos");
        ListTag isub = tag.m_128437_("IsletSubtype", 8);
        long[] ifrom = tag.m_128467_("IsletFrom");
        int[] irot = tag.m_128465_("IsletRot");   // missing entries default to rot 0
        // Only indices present in both the owner and position arrays are read; subtype, from and
        // rotation fall back to "", null and 0 when their arrays are shorter.
        for (int i = 0; i < Math.min(io.length, ip.length); i++) {
            String sub = i < isub.size() ? isub.m_128778_(i) : "";
            long from = i < ifrom.length ? ifrom[i] : Long.MIN_VALUE;
            SkyBridges.ISLETS.computeIfAbsent(io[i], x -> new ArrayList<>())
                    .add(new SkyBridges.Islet(BlockPos.m_122022_(ip[i]),
                            sub.isEmpty() ? null : sub,
                            from == Long.MIN_VALUE ? null : BlockPos.m_122022_(from),
                            i < irot.length ? irot[i] : 0));
        }

        SkyRetrofit.RAMPS_CLEARED_HIGH.clear();
        for (long k : tag.m_128467_("RampsClearedHigh")) SkyRetrofit.RAMPS_CLEARED_HIGH.add(k);
        SkyRetrofit.RAMPS_CLEARED.clear();
        for (long k : tag.m_128467_("RampsCleared")) SkyRetrofit.RAMPS_CLEARED.add(k);
        return data;
    }

    public static SkySaveData get(ServerLevel level) {
        // Uses the storage of the level passed in, so each dimension keeps its own record.
        return level.m_8895_().m_164861_(SkySaveData::load, SkySaveData::new, DATA_NAME);
    }

    public static void markDirty(ServerLevel level) {
        // Exceptions are swallowed, leaving the data unmarked.
        try { get(level).m_77762_(); } catch (Throwable ignored) {}
    }

    /** Forces the saved data to load into the static registries. */
    public static void ensureLoaded(ServerLevel level) {
        // Errors during the lookup are ignored.
        try { get(level); } catch (Throwable ignored) {}
    }
}
