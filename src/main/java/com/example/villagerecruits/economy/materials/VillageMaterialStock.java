package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * Central helper for the per-faction material ledger. The units are
 * abstract bookkeeping per {@link ResourceFamily}.
 *
 * All mutation + the dirty flag go through here so the ledger stays the
 * single source of truth.
 */
public final class VillageMaterialStock {

    private VillageMaterialStock() {}

    /** Units currently banked for {@code family} (0 when none). */
    public static int get(VillageFaction faction, ResourceFamily family) {
        if (faction == null || family == null) return 0;
        // A negative stored entry reads as 0, so callers never see a negative balance.
        return Math.max(0, faction.materials.getOrDefault(family, 0));
    }

    /**
     * Units the merchant reserve holds back for {@code family}.
     * Construction/recruit affordability must not spend these.
     * 0 when nothing is reserved.
     */
    public static int reserve(VillageFaction faction, ResourceFamily family) {
        if (faction == null || family == null) return 0;
        return MerchantData.reserveFor(faction.id, family.name());
    }

    /**
     * What the village may actually SPEND: stock minus the merchant
     * reservation. Floored at 0. All construction/recruit affordability
     * checks use this.
     */
    public static int spendable(VillageFaction faction, ResourceFamily family) {
        // The reserve can exceed the stock. For example, stock 50 and reserve 70 gives 0, not -20.
        return Math.max(0, get(faction, family) - reserve(faction, family));
    }

    /** Claimed-center counts per faction id, valid for one game tick. */
    private static final Map<String, Integer> VILLAGES_MEMO = new HashMap<>();
    /**
     * Long.MIN_VALUE acts as "no tick yet", so the first capFor call always clears the memo and
     * refreshes it.
     */
    private static long villagesMemoTick = Long.MIN_VALUE;

    /** Drops the memoized center counts. */
    public static void resetCapMemo() {
        VILLAGES_MEMO.clear();
        // Restoring the sentinel makes the next capFor call recount centers, even within the same
        // tick.
        villagesMemoTick = Long.MIN_VALUE;
    }

    /**
     * Hard cap per family: base cap scaled by how many claimed village
     * centers the faction holds, multiplied by the CAPACITY technology's
     * per-level bonus. Always at least the base cap (no data / failed
     * claim lookup → ×1). Clamped to Integer.MAX_VALUE.
     */
    public static int capFor(ServerLevel level, VillageFaction faction) {
        int base = VRConfig.COMMON.MAX_MATERIAL_STOCK.get();
        int centers = 1;
        if (level != null && faction != null && faction.id != null) {
            try {
                long now = level.m_46467_();
                // Counts are cached only for the tick value read from level. A new value throws
                // away every faction's count before any lookup.
                if (now != villagesMemoTick) {
                    VILLAGES_MEMO.clear();
                    villagesMemoTick = now;
                }
                Integer cached = VILLAGES_MEMO.get(faction.id);
                if (cached == null) {
                    // If the lookup throws, nothing is stored, so the next call in the same tick
                    // tries again.
                    cached = VillageClaimIntegration.countCentersForFaction(level, faction.id);
                    VILLAGES_MEMO.put(faction.id, cached);
                }
                // A zero or negative center count leaves centers at 1, so the cap never drops
                // below the base before the tech bonus.
                if (cached > 0) centers = cached;
            } catch (Throwable ignored) {
                centers = 1;
            }
        }
        // The multiply is done in long so that a large base times many centers cannot overflow int
        // before the clamp.
        long cap = (long) base * centers;
        // CAPACITY research multiplies storage.
        int lvl = TechAccess.effectiveLevel(faction, Technology.CAPACITY);
        if (lvl > 0) {
            double bonus = VRConfig.COMMON.TECH_CAPACITY_BONUS_PER_LEVEL.get() * lvl;
            // Example: base 1000, 3 centers, CAPACITY level 2 at 0.1 per level gives round(3000 ×
            // 1.2) = 3600.
            cap = Math.round(cap * (1.0 + bonus));
        }
        return (int) Math.min(Integer.MAX_VALUE, cap);
    }

    /** Non-destructive affordability check for a whole bill. */
    public static boolean canAfford(VillageFaction faction, FamilyBill bill) {
        if (bill == null) return true;
        // Cheat mode sidesteps material affordability.
        if (faction != null && faction.cheatMode) {
            return true;
        }
        // Without a faction, only an empty bill counts as affordable.
        if (faction == null) return bill.totalUnits() <= 0;
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            // Merchant reservations are off-limits to the village.
            if (spendable(faction, e.getKey()) < e.getValue()) return false;
        }
        return true;
    }

    /**
     * Units by which {@code bill} exceeds the faction's spendable stock,
     * per family (empty when fully affordable).
     */
    public static EnumMap<ResourceFamily, Integer> shortfall(
            VillageFaction faction, FamilyBill bill) {
        EnumMap<ResourceFamily, Integer> out =
                new EnumMap<>(ResourceFamily.class);
        if (bill == null) return out;
        // Cheat mode: nothing is "missing".
        if (faction != null && faction.cheatMode) {
            return out;
        }
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            // Spendable, not raw: a reserved unit is not available, so it
            // shows as a shortfall.
            int missing = e.getValue() - spendable(faction, e.getKey());
            if (missing > 0) out.put(e.getKey(), missing);
        }
        return out;
    }

    /**
     * Atomically deduct {@code bill}. Returns {@code true} when the
     * whole bill was paid, {@code false} (and deducts NOTHING) when
     * any family is short. Marks the save dirty on success.
     */
    public static boolean spend(ServerLevel level, VillageFaction faction, FamilyBill bill) {
        // An empty bill succeeds before the cheat-mode and null checks and marks nothing dirty.
        if (bill == null || bill.totalUnits() <= 0) return true;
        // Cheat mode bypasses material accounting entirely.
        if (faction != null && faction.cheatMode) {
            return true;
        }
        // The full check runs before any deduction, which is what makes the spend all-or-nothing.
        // It checks spendable stock, so merchant reserves survive.
        if (faction == null || !canAfford(faction, bill)) return false;
        // With physical stock enabled, every deducted unit is also
        // settled against the physical shelves.
        boolean physical = VillagePhysicalStock.enabled();
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            // There is no floor here because canAfford has already shown each family covers its
            // amount.
            faction.materials.merge(e.getKey(), -e.getValue(), Integer::sum);
            if (physical) settlePhysical(level, faction, e.getKey(), e.getValue());
        }
        markDirty(level);
        return true;
    }

    /**
     * Remove up to {@code units} of {@code family}, ignoring the merchant
     * reserve. Returns the units actually taken.
     */
    public static int take(ServerLevel level, VillageFaction faction,
                           ResourceFamily family, int units) {
        if (faction == null || family == null || units <= 0) return 0;
        int have = get(faction, family);
        // This uses raw stock, not spendable, so take can eat into the merchant reserve.
        int take = Math.min(units, have);
        if (take <= 0) return 0;
        faction.materials.merge(family, -take, Integer::sum);
        if (VillagePhysicalStock.enabled()) settlePhysical(level, faction, family, take);
        markDirty(level);
        return take;
    }

    /**
     * Settle a consumption of {@code units} against the physical
     * shelves: drain the pending credit first, remove the remainder
     * from the blocks, and book any shortfall as debt.
     */
    private static void settlePhysical(ServerLevel level, VillageFaction faction,
                                       ResourceFamily family, int units) {
        // Pending credit is logical stock not yet placed on shelves, so it is used up before any
        // blocks are touched.
        int fromPending = Math.min(VillagePhysicalStock.pendingGet(faction, family), units);
        if (fromPending > 0) VillagePhysicalStock.pendingAdd(faction, family, -fromPending);
        int left = units - fromPending;
        if (left <= 0) return;
        // With no level, nothing can be removed, so the whole remainder is booked as debt.
        int removed = level == null ? 0
                : VillagePhysicalStock.removeUnits(level, faction, family, left);
        if (removed >= left) {
            // Any over-removal becomes pending credit.
            if (removed > left) VillagePhysicalStock.pendingAdd(faction, family, removed - left);
        } else {
            // Blocks ran short of the logical stock — book the gap as debt.
            VillagePhysicalStock.debtAdd(faction, family, left - removed);
        }
    }

    /**
     * Return an unspent bill to stock. No-op for null bills.
     */
    public static void refund(ServerLevel level, VillageFaction faction, FamilyBill bill) {
        // Raw ores of the bill go back into the equipment stock.
        if (bill != null && !bill.ores.isEmpty()) {
            // Ores are refunded before the faction null check, so they are returned even when
            // there is no faction.
            for (Map.Entry<String, Integer> e : bill.ores.entrySet()) {
                VillageEquipmentStock.add(level, faction, e.getKey(), e.getValue());
            }
        }
        if (faction == null || bill == null) return;
        for (Map.Entry<ResourceFamily, Integer> e : bill.units.entrySet()) {
            add(level, faction, e.getKey(), e.getValue());
        }
    }

    /**
     * Credit {@code amount} units to {@code family}, capped by
     * {@link #capFor(ServerLevel, VillageFaction)}. Units beyond the cap
     * are wasted. {@code level} may be null (then the cap uses a single
     * center and nothing is marked dirty).
     */
    public static void add(ServerLevel level, VillageFaction faction,
                           ResourceFamily family, int amount) {
        if (faction == null || family == null || amount <= 0) return;
        int cap = capFor(level, faction);
        int now = faction.materials.getOrDefault(family, 0);
        // A negative entry counts as 0. Example: cap 1000, stock 980, amount 50 accepts 20 and
        // wastes 30.
        int accepted = Math.min(cap - Math.max(0, now), amount);
        if (accepted <= 0) return; // at/over cap → waste
        // Writing the floored value plus accepted also repairs a negative entry.
        faction.materials.put(family, Math.max(0, now) + accepted);
        // With physical stock enabled the accepted units become pending
        // shelf credit.
        if (VillagePhysicalStock.enabled()) {
            VillagePhysicalStock.pendingAdd(faction, family, accepted);
        }
        markDirty(level);
    }

    /**
     * Physical-deposit sibling of {@link #add}: sets the logical stock
     * to {@code min(cap, stock + amount)} without touching the physical
     * pending credit — the matching real-item write is the caller's job.
     * No-op for a null faction/family or non-positive {@code amount}.
     */
    public static void addPhysical(ServerLevel level, VillageFaction faction,
                                   ResourceFamily family, int amount) {
        if (faction == null || family == null || amount <= 0) return;
        int cap = capFor(level, faction);
        int now = Math.max(0, faction.materials.getOrDefault(family, 0));
        // Only the amount up to the cap is kept, and no pending credit is added for it, so the
        // caller's real items must match.
        faction.materials.put(family, Math.min(cap, now + amount));
        markDirty(level);
    }

    /**
     * Trade credit: adds {@code amount} units to {@code family} without
     * applying the cap, and with physical stock enabled records them as
     * pending shelf credit.
     */
    public static void creditImport(ServerLevel level, VillageFaction faction,
                                    ResourceFamily family, int amount) {
        if (faction == null || family == null || amount <= 0) return;
        // No cap applies here, so stock can end up above capFor. Later add calls then accept
        // nothing until the stock falls below the cap.
        faction.materials.merge(family, amount, Integer::sum);
        if (VillagePhysicalStock.enabled()) VillagePhysicalStock.pendingAdd(faction, family, amount);
        markDirty(level);
    }

    private static void markDirty(ServerLevel level) {
        if (level != null) {
            VillageFactionSaveData.get(level).m_77762_();
        }
    }
}
