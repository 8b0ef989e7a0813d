package com.example.villagerecruits.technology;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * The tech tree's STATE layer — levels, owner switches and the research slots. Pure mutation +
 * queries over a {@link VillageFaction}.
 *
 * <p>All mutators mark {@link VillageFactionSaveData} dirty on the server level they're handed
 * (when it isn't null).
 */
public final class TechState {

    /** Number of research slots a faction can run at once. */
    public static final int MAX_SLOTS = 2;

    private TechState() {}

    // ---------------- levels ----------------

    public static int level(VillageFaction f, Technology tech) {
        if (f == null || tech == null) return 0;
        // A tech with no entry reads as level 0.
        int v = f.techLevels.getOrDefault(tech, 0);
        // A value above maxLevel reads as maxLevel, and a negative value reads as 0.
        return Math.max(0, Math.min(tech.maxLevel, v)); // clamp a stale/corrupt value defensively
    }

    public static boolean isResearched(VillageFaction f, Technology tech) { return level(f, tech) > 0; }

    public static boolean isMaxed(VillageFaction f, Technology tech) {
        return tech != null && level(f, tech) >= tech.maxLevel;
    }

    /** Set a tech's level (clamped 0..maxLevel). 0 removes the entry. */
    public static void setLevel(ServerLevel level, VillageFaction f, Technology tech, int newLevel) {
        if (f == null || tech == null) return;
        int clamped = Math.max(0, Math.min(tech.maxLevel, newLevel));
        // Removing at 0 keeps the map holding only positive levels.
        if (clamped <= 0) f.techLevels.remove(tech);
        else f.techLevels.put(tech, clamped);
        // Save data is marked dirty even when the level did not change.
        markDirty(level);
    }

    /** Raise a tech by one level and return the resulting (clamped) level. */
    public static int addLevel(ServerLevel level, VillageFaction f, Technology tech) {
        int next = level(f, tech) + 1;
        setLevel(level, f, tech, next);
        // The level is re-read after setting, so a maxed tech returns maxLevel unchanged.
        return level(f, tech);
    }

    /** True iff every prerequisite of {@code tech} is at level ≥ 1. */
    public static boolean prerequisitesMet(VillageFaction f, Technology tech) {
        if (tech == null) return false;
        for (Technology p : tech.prerequisites()) {
            // A tech with no prerequisites always passes.
            if (level(f, p) <= 0) return false;
        }
        return true;
    }

    // ---------------- owner disable ----------------

    /** True when the owner switched this tech off. {@code TechAccess.effectiveLevel} honours it. */
    public static boolean isDisabledByOwner(VillageFaction f, Technology tech) {
        return f != null && tech != null && f.techDisabled.contains(tech);
    }

    /** Flip the owner switch. Does NOT touch the stored level. */
    public static void setDisabledByOwner(ServerLevel level, VillageFaction f, Technology tech, boolean disabled) {
        if (f == null || tech == null) return;
        if (disabled) f.techDisabled.add(tech);
        else f.techDisabled.remove(tech);
        markDirty(level);
    }

    // ---------------- research slots ----------------

    /** Tech under research in {@code slot} (0 = primary, 1 = secondary), or null if free. */
    public static Technology researching(VillageFaction f, int slot) {
        if (f == null) return null;
        // Any slot other than 0 or 1 reads as free.
        return slot == 0 ? f.researchingTech : (slot == 1 ? f.researchingTech2 : null);
    }

    /** True if any slot is busy. */
    public static boolean isResearchingAnything(VillageFaction f) {
        for (int s = 0; s < MAX_SLOTS; s++) if (researching(f, s) != null) return true;
        return false;
    }

    /** Which slot a tech is in, or -1 if not being researched. */
    public static int slotOf(VillageFaction f, Technology tech) {
        if (tech == null) return -1;
        for (int s = 0; s < MAX_SLOTS; s++) if (researching(f, s) == tech) return s;
        return -1;
    }

    /** First free slot among the ALLOWED ones ({@code allowed} capped at {@link #MAX_SLOTS}), or -1
     *  if all allowed slots are busy. With allowed=1 only slot 0 is considered. */
    public static int firstFreeSlot(VillageFaction f, int allowed) {
        // With allowed at 0 or below, the answer is always -1. With allowed 3, only the two real
        // slots are searched.
        for (int s = 0; s < Math.min(allowed, MAX_SLOTS); s++) if (researching(f, s) == null) return s;
        return -1;
    }

    public static int progress(VillageFaction f, int slot) {
        if (f == null) return 0;
        // Negative stored progress reads as 0.
        return Math.max(0, slot == 0 ? f.researchProgress : (slot == 1 ? f.researchProgress2 : 0));
    }

    /** {@link TechCosts#researchPoints} of the level being worked on in {@code slot}, or 0 if idle. */
    public static int required(VillageFaction f, int slot) {
        Technology tech = researching(f, slot);
        // This is the cost of the next level: a tech at level 2 needs the points for level 3.
        return tech == null ? 0 : TechCosts.researchPoints(tech, level(f, tech) + 1);
    }

    /** Start (or restart) research on {@code tech} in {@code slot} — resets that slot's progress. */
    public static void beginResearch(ServerLevel level, VillageFaction f, Technology tech, int slot) {
        // An out-of-range slot is ignored and save data is not marked dirty.
        if (f == null || tech == null || slot < 0 || slot >= MAX_SLOTS) return;
        if (slot == 0) { f.researchingTech = tech; f.researchProgress = 0; }
        else           { f.researchingTech2 = tech; f.researchProgress2 = 0; }
        markDirty(level);
    }

    public static void clearResearch(ServerLevel level, VillageFaction f, int slot) {
        if (f == null || slot < 0 || slot >= MAX_SLOTS) return;
        if (slot == 0) { f.researchingTech = null; f.researchProgress = 0; }
        else           { f.researchingTech2 = null; f.researchProgress2 = 0; }
        markDirty(level);
    }

    /** Clear ALL slots. */
    public static void clearResearch(ServerLevel level, VillageFaction f) {
        // Each slot is cleared separately, so save data is marked dirty once per slot.
        for (int s = 0; s < MAX_SLOTS; s++) clearResearch(level, f, s);
    }

    /** Credit {@code points} to {@code slot}'s research, capping at {@link #required}. */
    public static void addProgress(ServerLevel level, VillageFaction f, int points, int slot) {
        if (f == null || points <= 0 || researching(f, slot) == null) return;
        int req = required(f, slot);
        // Points beyond the requirement are lost. Example: required 100, progress 90, adding 25
        // gives 100.
        int now = Math.min(req, progress(f, slot) + points);
        if (slot == 0) f.researchProgress = now; else f.researchProgress2 = now;
        markDirty(level);
    }

    /** True when {@code slot}'s tech has banked enough research to level. */
    public static boolean isComplete(VillageFaction f, int slot) {
        Technology tech = researching(f, slot);
        return tech != null && progress(f, slot) >= required(f, slot);
    }

    /** First slot that's busy, or -1. */
    public static int firstRunningSlot(VillageFaction f) {
        for (int s = 0; s < MAX_SLOTS; s++) if (researching(f, s) != null) return s;
        return -1;
    }

    private static void markDirty(ServerLevel level) {
        // With a null level the change stays in memory only and is not flagged for saving.
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
    }
}
