/*
 * Keeps the demolition jobs as instance state in the overworld's storage. Callers fetch the record
 * with get, change jobs, and must mark it dirty themselves, because nothing here does. Loading
 * rebuilds each job from its compound and keeps only six-int boxes. Saving writes every field
 * except stall. A null faction is saved as an empty string and comes back as "" rather than null.
 */
package com.example.villagerecruits.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the resume points of in-progress village demolitions so they can
 * continue after a restart.
 */
public class VillageDemolitionData extends SavedData {
    /**
     * Storage key for this record.
     */
    private static final String DATA_NAME = "villagerecruits_demolitions";

    /** One demolition's resume point. The stall counter is not saved. */
    public static class Job {
        public final int cx, cz;
        /** Faction that owns the demolished village; may be null. */
        public final String factionId;
        /** Boxes to clear, six ints each. */
        public final List<int[]> boxes;
        public int boxIndex, colIndex, stall;
        public boolean centerCleared;
        public boolean partial;

        public Job(int cx, int cz, String factionId, List<int[]> boxes) {
            this.cx = cx; this.cz = cz; this.factionId = factionId; this.boxes = boxes;
        }
    }

    /**
     * Mutable list that callers edit directly; changes persist only once the record is marked
     * dirty.
     */
    public final List<Job> jobs = new ArrayList<>();

    public static VillageDemolitionData get(ServerLevel level) {
        // Always the overworld's storage, so demolitions from every dimension share this one
        // record.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                VillageDemolitionData::load, VillageDemolitionData::new, DATA_NAME);
    }

    public static VillageDemolitionData load(CompoundTag tag) {
        VillageDemolitionData d = new VillageDemolitionData();
        ListTag list = tag.m_128437_("Jobs", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            List<int[]> boxes = new ArrayList<>();
            // The list is read as int-array tags, which the IntArrayTag cast below relies on.
            ListTag bl = e.m_128437_("Boxes", 11);
            for (int j = 0; j < bl.size(); j++) {
                int[] arr = ((IntArrayTag) bl.get(j)).m_128648_();
                if (arr.length == 6) boxes.add(arr);   // skip malformed boxes
            }
            // Missing numeric keys read as 0 and a missing faction reads as "", so a bare compound
            // yields a job at the start of its boxes.
            Job job = new Job(e.m_128451_("CX"), e.m_128451_("CZ"),
                    e.m_128461_("Faction"), boxes);
            job.boxIndex = e.m_128451_("BoxIndex");
            job.colIndex = e.m_128451_("ColIndex");
            job.centerCleared = e.m_128471_("CenterCleared");
            job.partial = e.m_128471_("Partial");
            d.jobs.add(job);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Job job : jobs) {
            CompoundTag e = new CompoundTag();
            e.m_128405_("CX", job.cx);
            e.m_128405_("CZ", job.cz);
            // A null faction is written as an empty string.
            e.m_128359_("Faction", job.factionId == null ? "" : job.factionId);
            e.m_128405_("BoxIndex", job.boxIndex);
            e.m_128405_("ColIndex", job.colIndex);
            e.m_128379_("CenterCleared", job.centerCleared);
            e.m_128379_("Partial", job.partial);
            ListTag bl = new ListTag();
            // Boxes are written whatever their length; load later keeps only those of exactly six
            // ints.
            for (int[] b : job.boxes) bl.add(new IntArrayTag(b));
            e.m_128365_("Boxes", bl);
            list.add(e);
        }
        tag.m_128365_("Jobs", list);
        return tag;
    }
}
