package com.example.villagerecruits.faction;

import com.example.villagerecruits.armory.GearKey;
import com.example.villagerecruits.armory.GearSet;
import com.example.villagerecruits.armory.Loadout;
import com.example.villagerecruits.armory.TroopClass;
import com.example.villagerecruits.technology.Technology;
import com.talhanation.recruits.FactionEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Saved state of one faction, keyed by id. Player factions and generated "village_" factions both
 * use this record.
 */
public class VillageFaction {
    // =========================================================
    // Identity & Membership
    // =========================================================
    public final String id;
    /**
     * Kept as a set, so adding a recruit twice is a no-op.
     */
    public final Set<UUID> recruits = new HashSet<>();
    public int workers = 0;

    // =========================================================
    // Build Queue State
    // =========================================================
    /** Index of the NEXT plan item to dispatch. -1 means not yet initialised. */
    public int buildOffset = -1;
    /** Set to true once roads have been generated, so they are not generated again. */
    public boolean roadsGenerated = false;
    /** Rolling cursor for sequential auto-fix of building blocks. -1 means not yet initialised. */
    public int autoFixOffset = -1;
    /** Timestamp of the last auto-fix batch. */
    public long lastAutoFix = 0;

    // =========================================================
    // Economy
    // =========================================================
    public int economyPoints = 0;
    public int expansionPoints = 0;
    public int constructionPoints = 0;
    public int charcoalPending = 0;
    public int charcoalReadyIn = 0;
    public int aviationFuel = 0;

    // =========================================================
    // Physical materials
    // =========================================================
    /** Stored materials by resource family. */
    public final java.util.EnumMap<com.example.villagerecruits.economy.materials.ResourceFamily, Integer> materials
            = new java.util.EnumMap<>(com.example.villagerecruits.economy.materials.ResourceFamily.class);

    // =========================================================
    // Ore inventory
    // =========================================================
    /** Ore counts keyed by ore block id. */
    public final java.util.Map<String, Integer> oreCounts = new java.util.HashMap<>();

    // =========================================================
    // Income
    // =========================================================
    public final java.util.Map<String, Double> incomeRates = new java.util.HashMap<>();
    /** Materials gathered but not yet added to {@link #materials}. */
    public final java.util.EnumMap<com.example.villagerecruits.economy.materials.ResourceFamily, Integer> pendingMaterials
            = new java.util.EnumMap<>(com.example.villagerecruits.economy.materials.ResourceFamily.class);

    /** Material debt by family. */
    public final java.util.EnumMap<
            com.example.villagerecruits.economy.materials.ResourceFamily, Integer>
            materialDebt
            = new java.util.EnumMap<>(
                    com.example.villagerecruits.economy.materials.ResourceFamily.class);

    /** Per-center material stock: {@code centerKey → (family → units)}. */
    public final java.util.Map<Long, java.util.EnumMap<
            com.example.villagerecruits.economy.materials.ResourceFamily, Integer>>
        physicalByCenter = new java.util.HashMap<>();

    /** Per-center ore stock: {@code centerKey → (ore block id → count)}. */
    public final java.util.Map<Long, java.util.Map<String, Integer>> physicalOreByCenter = new java.util.HashMap<>();

    /** Ore counts gathered but not yet added to {@link #oreCounts}, and ore owed. */
    public final java.util.Map<String, Integer> pendingOreCounts = new java.util.HashMap<>();
    public final java.util.Map<String, Integer> oreDebt = new java.util.HashMap<>();

    /** Economy-slot stagger offset. -1 = not yet initialised. */
    public int economyOffset = -1;
    /**
     * This field is not final and is never declared null-safe. dedupeCenters swaps in a new list,
     * so a reference held earlier can go stale.
     */
    public List<BlockPos> additionalCenters = new ArrayList<>();

    /**
     * Add {@code pos} to {@link #additionalCenters} unless it is null, shares the
     * block column (X/Z) of an existing additional center, or is the
     * {@link #center} column itself.
     *
     * @return true if added; false if rejected
     */
    public boolean addCenterIfAbsent(BlockPos pos) {
        if (pos == null) return false;
        // When center is null nothing is rejected on its account, because sameColumn never matches
        // null.
        if (sameColumn(pos, this.center)) return false;
        for (BlockPos c : additionalCenters) {
            // Only X and Z are compared. Two positions in one block column at different heights
            // count as duplicates.
            if (sameColumn(c, pos)) return false;
        }
        this.additionalCenters.add(pos);
        return true;
    }

    /** Remove any {@link #additionalCenters} entries that are null or
     *  duplicate the root {@link #center}'s column or each other's column
     *  (keeps first occurrence). Returns how many were removed. */
    public int dedupeCenters() {
        // An empty list returns 0 without allocating.
        if (additionalCenters.isEmpty()) return 0;
        List<BlockPos> kept = new ArrayList<>(additionalCenters.size());
        for (BlockPos c : additionalCenters) {
            if (c == null) continue;
            if (sameColumn(c, this.center)) continue;
            boolean dup = false;
            for (BlockPos k : kept) {
                if (sameColumn(k, c)) { dup = true; break; }
            }
            if (!dup) kept.add(c);
        }
        int removed = additionalCenters.size() - kept.size();
        // The list is only replaced when something was removed. Otherwise the same instance is
        // kept.
        if (removed > 0) this.additionalCenters = kept;
        return removed;
    }

    /**
     * Null never matches anything, including another null.
     */
    private static boolean sameColumn(BlockPos a, BlockPos b) {
        return a != null && b != null && a.m_123341_() == b.m_123341_() && a.m_123343_() == b.m_123343_();
    }
    /** Set to true once the center has been chosen and should never move again. */
    public boolean centerLocked = false;
    /** When true, spending points always succeeds without deducting anything. */
    public boolean cheatMode = false;
    /** Last sampled population cap, -1 if none. */
    public int currentPopulationCap = -1;

    // =========================================================
    // Building Chunks & Ledger
    // Per-center values keyed by packed chunk column.
    // =========================================================
    /** Per-center estimated population cap, keyed by chunk column. */
    public final Map<Long, Integer> centerPopulationCaps = new HashMap<>();
    /** Villager headcount per center. */
    public final Map<Long, Integer> centerVillagerLedger = new HashMap<>();
    /** Pending recruits per center; only positive counts are stored. */
    public final Map<Long, Integer> centerPendingRecruits = new HashMap<>();

    public int getPendingRecruits(BlockPos centerPos) {
        if (centerPos == null) return 0;
        // A stored negative value reads as 0.
        return Math.max(0, centerPendingRecruits.getOrDefault(centerKey(centerPos), 0));
    }

    public void setPendingRecruits(BlockPos centerPos, int pending) {
        if (centerPos == null) return;
        long k = centerKey(centerPos);
        // Zero or negative values remove the entry, so the map only ever holds positive counts.
        if (pending <= 0) centerPendingRecruits.remove(k);
        else centerPendingRecruits.put(k, pending);
    }
    /** Free beds per center. */
    public final Map<Long, Integer> centerBedLedger = new HashMap<>();

    /** Canonical key for a center block: the packed chunk-column coords. */
    public static long centerKey(BlockPos center) {
        // Chunk X goes in the high 32 bits and chunk Z in the low 32. The mask stops a negative Z
        // from sign-extending over X. For example, block (33, y, -1) gives chunk (2, -1), key
        // 0x00000002_FFFFFFFF. Centers in one chunk share every ledger entry even when their block
        // columns differ.
        return (((long) (center.m_123341_() >> 4)) << 32) | ((center.m_123343_() >> 4) & 0xFFFFFFFFL);
    }

    /** Ledger headcount for {@code center}, or -1 if unset. */
    public int getLedgerPop(BlockPos center) {
        if (center == null) return -1;
        // -1 means unset. The setter clamps to 0 or more, so a stored value is never -1.
        return centerVillagerLedger.getOrDefault(centerKey(center), -1);
    }

    /** Set the ledger headcount for {@code center} (clamped to >= 0). */
    public void setLedgerPop(BlockPos center, int pop) {
        if (center == null) return;
        centerVillagerLedger.put(centerKey(center), Math.max(0, pop));
    }

    /** Free-bed ledger for {@code center}, or -1 if unset. */
    public int getBedLedger(BlockPos center) {
        if (center == null) return -1;
        return centerBedLedger.getOrDefault(centerKey(center), -1);
    }

    /** Set the free-bed ledger for {@code center} (clamped to >= 0). */
    public void setBedLedger(BlockPos center, int beds) {
        if (center == null) return;
        centerBedLedger.put(centerKey(center), Math.max(0, beds));
    }
    /** Population cap for {@code center}, or -1 if unset. */
    public int getCenterCap(BlockPos center) {
        if (center == null) return -1;
        return centerPopulationCaps.getOrDefault(centerKey(center), -1);
    }
    public void setCenterCap(BlockPos center, int cap) {
        if (center == null) return;
        // Unlike the other ledger setters this one does not clamp. A stored -1 reads the same as
        // unset.
        centerPopulationCaps.put(centerKey(center), cap);
    }

    // =========================================================
    // Specialization & Name
    // =========================================================
    /** Village specialization type, or {@code null} for a generic village. */
    public String specialType = null;
    /** Custom village name, or {@code null}. */
    public String specialName = null;
    // =========================================================
    // Technology & Research
    // =========================================================
    public final LinkedHashMap<Technology, Integer> techLevels = new LinkedHashMap<>();
    /** Technologies turned off in this village. */
    public final LinkedHashSet<Technology> techDisabled = new LinkedHashSet<>();
    /** Technology currently being researched, or null if idle. */
    public Technology researchingTech = null;
    /** Accumulated progress toward the next upgrade. */
    public int researchProgress = 0;
    /** Second research slot, or null if idle. */
    public Technology researchingTech2 = null;
    public int researchProgress2 = 0;
    /** The technology this faction started with, or null. */
    public String starterTech = null;
    public long armourSeenAt = 0L;
    /** Last war outcome: when it happened, whether it was won, and at which center. */
    public long warOutcomeAt = 0L;
    public boolean warOutcomeWin = false;
    public BlockPos warOutcomeCenter = null;

    /** Equipment loadouts per troop class. */
    public final java.util.EnumMap<TroopClass, Loadout> loadouts = new java.util.EnumMap<>(TroopClass.class);

    /** Gear sets by gear key, in insertion order. */
    public final Map<GearKey, GearSet> gear = new java.util.LinkedHashMap<>();

    // =========================================================
    // Anchor (Bed / Root Bed)
    // =========================================================
    /** The bed this faction is anchored to. */
    public BlockPos rootBed = null;
    /** The faction's main center, or null when it holds none. */
    public BlockPos center = null;

    // =========================================================
    // Army State
    // =========================================================
    /** UUID of the village's army group. */
    public UUID armyGroupUUID = null;
    /** UUID of the village's command player. */
    public UUID fakePlayerUUID = null;

    public VillageFaction(String id) {
        this.id = id;
    }

    // =========================================================
    // Recruit Management
    // =========================================================
    
    public void addRecruit(UUID uuid) {
        recruits.add(uuid);
    }

    public void removeRecruit(UUID uuid) {
        recruits.remove(uuid);
    }

    public boolean hasRecruits() {
        return !recruits.isEmpty();
    }

    /**
     * Counts recruits only. A faction with land but no recruits is "empty" here. Use
     * isCompletelyEmpty for land, claims and the Recruits faction.
     */
    public boolean isEmpty() {
        return recruits.isEmpty();
    }

    // =========================================================
    // Economy Helpers
    // =========================================================

    public void addPoints(int amount) {
        // No bound check, so a negative amount subtracts.
        economyPoints += amount;
    }

    /** Returns true in {@code cheatMode} without spending, else spends and
     *  returns true only on a sufficient balance. */
    public boolean spendPoints(int amount) {
        // cheatMode succeeds without touching the balance.
        if (cheatMode) return true;
        if (economyPoints < amount) return false;
        economyPoints -= amount;
        return true;
    }

    public int getPoints() {
        return economyPoints;
    }

    public void setWorkers(int count) {
        workers = count;
    }

    public int getWorkers() {
        return workers;
    }

    // =========================================================
    // Army Helpers
    // =========================================================

    public boolean hasArmy() {
        return armyGroupUUID != null;
    }

    // =========================================================
    // Debug
    // =========================================================

    @Override
    public String toString() {
        return "VillageFaction{" +
                "id='" + id + '\'' +
                ", recruits=" + recruits.size() +
                ", workers=" + workers +
                ", economyPoints=" + economyPoints +
                ", expansionPoints=" + expansionPoints +
                ", center=" + center +
                ", centerLocked=" + centerLocked +
                ", rootBed=" + rootBed +
                ", armyGroupUUID=" + armyGroupUUID +
                ", fakePlayerUUID=" + fakePlayerUUID +
                '}';
    }

    /**
     * Returns true when this village has no center, no additional centers, no
     * recruits, no claim and no Recruits faction.
     */
    public boolean isCompletelyEmpty(ServerLevel level) {
        // Has a command center
        if (this.center != null) return false;

        // Has expansion centres
        if (this.additionalCenters != null && !this.additionalCenters.isEmpty()) return false;

        // Has assigned recruits
        if (!this.recruits.isEmpty()) return false;

        // Has a claim or a Recruits faction
        if (com.example.villagerecruits.claim.VillageClaimIntegration.hasClaim(level, id)) return false;
        // The Recruits manager is used without a null check here.
        if (FactionEvents.recruitsFactionManager.getFactionByStringID(id) != null) return false;

        return true;
    }
}
