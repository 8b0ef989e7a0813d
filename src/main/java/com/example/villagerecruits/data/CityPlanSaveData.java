package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists all city plans (incl. their road graph and plot grid) so a build survives restarts. */
public class CityPlanSaveData extends SavedData {
    public static final String DATA_NAME = "village_recruits_cityplans";

    /**
     * Writes every plan held by CityPlanManager under "Plans". Each key written here is read back
     * by load under the same name, so renaming a key means changing both sides.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag plans = new ListTag();
        for (CityPlan plan : CityPlanManager.getAll().values()) {
            CompoundTag pt = new CompoundTag();
            pt.m_128359_("FactionID", plan.factionId);
            pt.m_128405_("Target", plan.targetPlotCount);
            pt.m_128405_("PlateauY", plan.plateauY);
            // The plan's growth seed, persisted so it is not re-derived after a restart.
            pt.m_128356_("Seed", plan.seed);
            // Load checks only "CX" to decide whether a center exists, so the three coordinates
            // are written together or not at all.
            if (plan.center != null) {
                pt.m_128405_("CX", plan.center.m_123341_());
                pt.m_128405_("CY", plan.center.m_123342_());
                pt.m_128405_("CZ", plan.center.m_123343_());
            }
            ListTag roads = new ListTag();
            // Load appends segments in the order they are written here, so each segment keeps its
            // index in plan.roads across a restart.
            for (com.example.villagerecruits.structures.cityplan.RoadSegment r : plan.roads) {
                CompoundTag rt = new CompoundTag();
                rt.m_128405_("ax", r.a.m_123341_());
            rt.m_128405_("ay", r.a.m_123342_());
            rt.m_128405_("az", r.a.m_123343_());
            rt.m_128405_("bx", r.b.m_123341_());
            rt.m_128405_("by", r.b.m_123342_());
            rt.m_128405_("bz", r.b.m_123343_());
            rt.m_128379_("primary", r.primary);
            rt.m_128379_("built", r.built);
            rt.m_128379_("laid", r.laidComplete);
            // Only written when set; on load an absent flag reads as false and an absent
            // reach as -1.
            if (r.placePending) rt.m_128379_("pend", true);
            // Only non-negative reaches are written, so any negative reach loads back as -1.
            if (r.reach >= 0) rt.m_128405_("reach", r.reach);
                // Only written when non-zero; absent loads as 0.
                if (r.slideX != 0) rt.m_128405_("sldx", r.slideX);
                if (r.slideZ != 0) rt.m_128405_("sldz", r.slideZ);
                if (r.tipExtend != 0) rt.m_128405_("tipx", r.tipExtend);
                // The surface heights frozen at lay time; absent loads as no frozen surface.
                if (r.laidY != null && r.laidY.length > 0) rt.m_128385_("ys", r.laidY);
                // Always written, so load's -1 fallback applies only to tags that lack the key.
                rt.m_128405_("parent", r.parentIndex);
                roads.add(rt);
            }
            pt.m_128365_("Roads", roads);
            ListTag plots = new ListTag();
            // Plots are reloaded in this list order; load does not re-sort them by priority or
            // street.
            for (com.example.villagerecruits.structures.cityplan.Plot p : plan.plots) {
                CompoundTag lt = new CompoundTag();
                // Load checks only "x" for the anchor and only "rcx" for roadConnect, so each
                // coordinate triple is written whole or not at all.
                if (p.anchor != null) {
                    lt.m_128405_("x", p.anchor.m_123341_());
                lt.m_128405_("y", p.anchor.m_123342_());
                lt.m_128405_("z", p.anchor.m_123343_());
                }
                if (p.roadConnect != null) {
                    lt.m_128405_("rcx", p.roadConnect.m_123341_());
                lt.m_128405_("rcy", p.roadConnect.m_123342_());
                lt.m_128405_("rcz", p.roadConnect.m_123343_());
                }
                lt.m_128405_("w", p.width);
            lt.m_128405_("d", p.depth);
            // The actually-placed footprint, only written when both sides are set.
            if (p.builtWidth > 0 && p.builtDepth > 0) {
                lt.m_128405_("bw", p.builtWidth);
                lt.m_128405_("bd", p.builtDepth);
            }
            if (p.rampLaid) lt.m_128379_("ramp", true);
            // The ground height actually laid, if recorded.
            if (p.builtGroundY != Integer.MIN_VALUE) lt.m_128405_("bgy", p.builtGroundY);
            // Offset of a plot pushed off its slot.
            if (p.nudgeX != 0) lt.m_128405_("nx", p.nudgeX);
            if (p.nudgeZ != 0) lt.m_128405_("nz", p.nudgeZ);
                lt.m_128405_("prio", p.priority);
                lt.m_128405_("street", p.streetIndex);
                // A blueprint pinned to this plot; unset leaves it to the normal selection.
                if (p.structureKey != null) lt.m_128359_("key", p.structureKey);
                // Only written when set; absent loads as productionSubtype == null.
                if (p.productionSubtype != null) lt.m_128359_("prod", p.productionSubtype);
                lt.m_128379_("built", p.built);
                lt.m_128379_("roadBuilt", p.roadBuilt);
                if (p.slideX != 0) lt.m_128405_("sldx", p.slideX);
                if (p.slideZ != 0) lt.m_128405_("sldz", p.slideZ);
                // An in-flight placement: staked but not yet built. Written only while one is
                // pending, so an absent "pend" loads as no-pending.
                if (p.pendingPlacement) {
                    lt.m_128379_("pend", true);
                    // A pending plot with no key is still written, but load then drops its pending
                    // record.
                    if (p.pendingKey != null) lt.m_128359_("pkey", p.pendingKey);
                    if (p.pendingFactionId != null) lt.m_128359_("pfac", p.pendingFactionId);
                    // These four are written whenever a placement is pending; load reads any of
                    // them that are missing as 0.
                    lt.m_128405_("pfac_deg", p.pendingFacingDeg);
                    lt.m_128405_("pblocks", p.pendingBlocks);
                    lt.m_128356_("pstart", p.pendingStartTick);
                    lt.m_128356_("pend_t", p.pendingFinishTick);
                    // Uses the same Integer.MIN_VALUE sentinel as builtGroundY.
                    if (p.pendingGroundY != Integer.MIN_VALUE) lt.m_128405_("pgy", p.pendingGroundY);
                    if (p.pendingBill != null) {
                        CompoundTag bill = new CompoundTag();
                        p.pendingBill.saveTo(bill);
                        lt.m_128365_("pbill", bill);
                    }
                }
                plots.add(lt);
            }
            pt.m_128365_("Plots", plots);
            // Walkway surface columns.
            if (!plan.walkColumns.isEmpty()) {
                // walkColumns must hold no null entries, because each one is unboxed into the
                // array.
                long[] cols = new long[plan.walkColumns.size()]; int n = 0;
                for (Long c : plan.walkColumns) cols[n++] = c;
                pt.m_128388_("WalkCols", cols);
            }
            // Step surface columns, kept separate from WalkCols.
            if (!plan.stepColumns.isEmpty()) {
                long[] cols = new long[plan.stepColumns.size()]; int n = 0;
                for (Long c : plan.stepColumns) cols[n++] = c;
                pt.m_128388_("StepCols", cols);
            }
            // Bridge deck heights: columns and Ys written as two parallel arrays, paired by index.
            if (!plan.bridgeDecks.isEmpty()) {
                // Both arrays are filled in one pass over the same entry set, so index k in
                // DeckCols and index k in DeckYs always come from the same map entry.
                long[] cols = new long[plan.bridgeDecks.size()];
                int[] ys = new int[plan.bridgeDecks.size()];
                int n = 0;
                for (java.util.Map.Entry<Long, Integer> e : plan.bridgeDecks.entrySet()) {
                    cols[n] = e.getKey(); ys[n] = e.getValue(); n++;
                }
                pt.m_128388_("DeckCols", cols);
                pt.m_128385_("DeckYs", ys);
            }
            if (!plan.junctionDecks.isEmpty()) {
                // Junction deck heights -- same parallel-array pairing as DeckCols/DeckYs.
                long[] cols = new long[plan.junctionDecks.size()];
                int[] ys = new int[plan.junctionDecks.size()];
                int n = 0;
                for (java.util.Map.Entry<Long, Integer> e : plan.junctionDecks.entrySet()) {
                    cols[n] = e.getKey(); ys[n] = e.getValue(); n++;
                }
                pt.m_128388_("CrossCols", cols);
                pt.m_128385_("CrossYs", ys);
            }
            plans.add(pt);
        }
        tag.m_128365_("Plans", plans);
        // Crossroads arm reach -- a key -> 4 ints map held outside any plan, flattened into
        // four slots per key (missing arms written as -1). Only written when non-empty.
        if (!com.example.villagerecruits.structures.cityplan.FoundingCross.ARMS.isEmpty()) {
            int n = com.example.villagerecruits.structures.cityplan.FoundingCross.ARMS.size();
            long[] keys = new long[n]; int[] reaches = new int[n * 4];
            int i = 0;
            for (java.util.Map.Entry<Long, int[]> e : com.example.villagerecruits.structures.cityplan.FoundingCross.ARMS.entrySet()) {
                keys[i] = e.getKey();
                int[] arms = e.getValue();
                // Key i owns reaches[4i..4i+3]. For example, arms {5, 3} are stored as 5, 3, -1,
                // -1, and a null array as four -1s. Anything past the fourth entry is dropped.
                for (int k = 0; k < 4; k++) reaches[i * 4 + k] = (arms != null && k < arms.length) ? arms[k] : -1;
                i++;
            }
            tag.m_128388_("CrossKeys", keys);
            tag.m_128385_("CrossArms", reaches);
        }
        return tag;
    }

    /**
     * Repopulates CityPlanManager and FoundingCross.ARMS as a side effect and returns an empty
     * holder. The loaded state lives in those statics, not in the returned object.
     */
    public static CityPlanSaveData load(CompoundTag tag) {
        CityPlanSaveData data = new CityPlanSaveData();
        // Rebuild the whole plan map from this save. Clear any plans already held first, so
        // switching between two worlds in one session never carries one world's plans over.
        com.example.villagerecruits.structures.cityplan.CityPlanManager.reset();
        // Type 10 selects compound entries. A missing key yields an empty list, so an empty tag
        // loads no plans.
        ListTag plans = tag.m_128437_("Plans", 10);
        for (int i = 0; i < plans.size(); i++) {
            CompoundTag pt = plans.m_128728_(i);
            String factionId = pt.m_128461_("FactionID");
            // center stays null when "CX" is absent, and that null is also what legacySeed
            // receives below.
            BlockPos center = pt.m_128441_("CX")
                    ? new BlockPos(pt.m_128451_("CX"), pt.m_128451_("CY"), pt.m_128451_("CZ")) : null;
            com.example.villagerecruits.structures.cityplan.CityPlan plan =
                    new com.example.villagerecruits.structures.cityplan.CityPlan(factionId, center);
            plan.targetPlotCount = pt.m_128451_("Target");
            plan.plateauY = pt.m_128451_("PlateauY");
            // A plan saved without a seed gets the one derived from its center.
            plan.seed = pt.m_128441_("Seed")
                    ? pt.m_128454_("Seed")
                    : com.example.villagerecruits.structures.cityplan.CityPlanGenerator.legacySeed(center);
            ListTag roads = pt.m_128437_("Roads", 10);
            for (int r = 0; r < roads.size(); r++) {
                CompoundTag rt = roads.m_128728_(r);
                com.example.villagerecruits.structures.cityplan.RoadSegment seg =
                        new com.example.villagerecruits.structures.cityplan.RoadSegment(
                                new BlockPos(rt.m_128451_("ax"), rt.m_128451_("ay"), rt.m_128451_("az")),
                                new BlockPos(rt.m_128451_("bx"), rt.m_128451_("by"), rt.m_128451_("bz")),
                                rt.m_128471_("primary"));
                seg.built = rt.m_128471_("built");
                seg.laidComplete = rt.m_128471_("laid");
                // Absent flags read as false.
                seg.placePending = rt.m_128471_("pend");
                // Absent reach reads as -1.
               seg.reach = rt.m_128441_("reach") ? rt.m_128451_("reach") : -1;
                // Absent parent reads as -1 (no parent).
                seg.parentIndex = rt.m_128441_("parent") ? rt.m_128451_("parent") : -1;
                // Absent offsets read as 0.
                seg.slideX = rt.m_128451_("sldx");
                seg.slideZ = rt.m_128451_("sldz");
                seg.tipExtend = rt.m_128451_("tipx");
                // The frozen surface heights; a zero-length array is treated as absent.
                if (rt.m_128441_("ys")) {
                    int[] ys = rt.m_128465_("ys");
                    seg.laidY = ys.length == 0 ? null : ys;
                }
                plan.roads.add(seg);
            }
            ListTag plots = pt.m_128437_("Plots", 10);
            for (int j = 0; j < plots.size(); j++) {
                CompoundTag lt = plots.m_128728_(j);
                com.example.villagerecruits.structures.cityplan.Plot p =
                        new com.example.villagerecruits.structures.cityplan.Plot();
                if (lt.m_128441_("x")) p.anchor = new BlockPos(lt.m_128451_("x"), lt.m_128451_("y"), lt.m_128451_("z"));
                if (lt.m_128441_("rcx")) p.roadConnect = new BlockPos(lt.m_128451_("rcx"),
                        lt.m_128451_("rcy"), lt.m_128451_("rcz"));
                p.width = lt.m_128451_("w");
                p.depth = lt.m_128451_("d");
                // Absent reads as 0.
                p.builtWidth = lt.m_128451_("bw");
                p.builtDepth = lt.m_128451_("bd");
                p.rampLaid = lt.m_128471_("ramp");
                // Absent leaves the ground height unset.
                p.builtGroundY = lt.m_128441_("bgy") ? lt.m_128451_("bgy") : Integer.MIN_VALUE;
                p.nudgeX = lt.m_128451_("nx");
                p.nudgeZ = lt.m_128451_("nz");
                p.priority = lt.m_128451_("prio");
                // Absent loads as 0.
                p.streetIndex = lt.m_128451_("street");
                // Absent leaves structureKey null.
                p.structureKey = lt.m_128441_("key") ? lt.m_128461_("key") : null;
                // Absent leaves productionSubtype null.
                p.productionSubtype = lt.m_128441_("prod") ? lt.m_128461_("prod") : null;
                p.built = lt.m_128471_("built");
                p.roadBuilt = lt.m_128471_("roadBuilt");
                p.slideX = lt.m_128451_("sldx");
                p.slideZ = lt.m_128451_("sldz");
                // Absent "pend" leaves the plot without a pending placement.
                if (lt.m_128471_("pend")) {
                    p.pendingPlacement = true;
                    p.pendingKey = lt.m_128441_("pkey") ? lt.m_128461_("pkey") : null;
                    p.pendingFactionId = lt.m_128441_("pfac") ? lt.m_128461_("pfac") : null;
                    p.pendingFacingDeg = lt.m_128451_("pfac_deg");
                    p.pendingBlocks = lt.m_128451_("pblocks");
                    p.pendingStartTick = lt.m_128454_("pstart");
                    p.pendingFinishTick = lt.m_128454_("pend_t");
                    // Same Integer.MIN_VALUE sentinel as builtGroundY when "pgy" is absent.
                    p.pendingGroundY = lt.m_128441_("pgy") ? lt.m_128451_("pgy") : Integer.MIN_VALUE;
                    p.pendingBill = lt.m_128441_("pbill")
                            ? com.example.villagerecruits.economy.materials.FamilyBill.loadFrom(lt.m_128469_("pbill"))
                            : null;
                    // A pending record with no structure key has nothing to place -- drop it.
                    if (p.pendingKey == null) p.clearPending();
                }
                plan.plots.add(p);
                // Let the manager rebuild its built-plot bookkeeping from the loaded plot.
                com.example.villagerecruits.structures.cityplan.CityPlanManager.registerBuiltPlot(p);
            }
            if (pt.m_128441_("WalkCols")) {
                for (long c : pt.m_128467_("WalkCols")) plan.walkColumns.add(c);
            }
            if (pt.m_128441_("StepCols")) {
                for (long c : pt.m_128467_("StepCols")) plan.stepColumns.add(c);
            }
            // Deck columns and Ys paired by index, up to the shorter array.
            if (pt.m_128441_("DeckCols") && pt.m_128441_("DeckYs")) {
                long[] cols = pt.m_128467_("DeckCols");
                int[] ys = pt.m_128465_("DeckYs");
                int n = Math.min(cols.length, ys.length);
                for (int k = 0; k < n; k++) plan.bridgeDecks.put(cols[k], ys[k]);
            }
            // Junction columns and Ys, paired the same way.
            if (pt.m_128441_("CrossCols") && pt.m_128441_("CrossYs")) {
                long[] cols = pt.m_128467_("CrossCols");
                int[] ys = pt.m_128465_("CrossYs");
                int n = Math.min(cols.length, ys.length);
                for (int k = 0; k < n; k++) plan.junctionDecks.put(cols[k], ys[k]);
            }
            // The plan is handed to the manager only after its roads, plots and decks are filled,
            // so the manager never receives a half-loaded plan here.
            com.example.villagerecruits.structures.cityplan.CityPlanManager.put(plan);
        }
        // Crossroads arm reach -- four slots per key, as written by the save above.
        if (tag.m_128441_("CrossKeys") && tag.m_128441_("CrossArms")) {
            // An existing ARMS entry with the same key is overwritten; entries under other keys
            // are kept.
            long[] keys = tag.m_128467_("CrossKeys");
            int[] reaches = tag.m_128465_("CrossArms");
            final int per = 4;
            // Stops at the first key that lacks four full slots. For example, 3 keys with 10
            // reaches loads only keys 0 and 1, because key 2 would need 12.
            for (int i = 0; i < keys.length && (i + 1) * per <= reaches.length; i++) {
                int[] arms = new int[per];
                // Each key gets its own fresh four-slot array.
                System.arraycopy(reaches, i * per, arms, 0, per);
                com.example.villagerecruits.structures.cityplan.FoundingCross.ARMS.put(keys[i], arms);
            }
        }
        return data;
    }

    /**
     * Uses the data storage of the level passed in, so each level keeps its own plan store. The
     * convoy and pad stores, by contrast, always use the overworld.
     */
    public static CityPlanSaveData get(ServerLevel level) {
        // A fresh world reads as an empty save, so it too drops any plans held from a previous world.
        return level.m_8895_().m_164861_(CityPlanSaveData::load, () -> load(new CompoundTag()), DATA_NAME);
    }
}
