package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.armory.auto.FactionIncome;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.faction.VillageFaction;

import net.minecraft.server.level.ServerLevel;

/**
 * The per-faction equipment stock: string-keyed counters (ingots, leather,
 * coal, mined drops, ...) kept in {@link VillageFaction#oreCounts}. Unlike the
 * {@link VillageMaterialStock} families these are counted item for item.
 *
 * <p>All mutation and the dirty flag go through here.
 */
public final class VillageEquipmentStock {

    private VillageEquipmentStock() {}

    // ---------------------------------------------------------------- reads

    /** Units of {@code key} in stock (0 when none). */
    public static int get(VillageFaction faction, String key) {
        if (faction == null || key == null) return 0;
        return Math.max(0, faction.oreCounts.getOrDefault(key, 0));
    }

    /** What the village may spend: stock minus the merchant reserve for that key, floored at 0. */
    public static int spendable(VillageFaction faction, String key) {
        if (faction == null || key == null) return 0;
        return Math.max(0, get(faction, key) - MerchantData.reserveFor(faction.id, key));
    }

    /** Whether {@code amount} of {@code key} can be spent. Cheat mode can always pay. */
    public static boolean canAfford(VillageFaction faction, String key, int amount) {
        if (amount <= 0) return true;
        if (faction != null && faction.cheatMode) return true;
        return spendable(faction, key) >= amount;
    }

    // ---------------------------------------------------------------- writes

    /**
     * Deduct {@code amount} of {@code key}, all or nothing. Cheat mode pays
     * without deducting.
     */
    public static boolean spend(ServerLevel level, VillageFaction faction, String key, int amount) {
        if (amount <= 0) return true;
        if (faction != null && faction.cheatMode) return true;
        if (faction == null || !canAfford(faction, key, amount)) return false;
        faction.oreCounts.merge(key, -amount, Integer::sum);
        markDirty(level);
        return true;
    }

    /** Remove up to {@code amount}, ignoring the merchant reserve. Returns what was taken. */
    public static int take(ServerLevel level, VillageFaction faction, String key, int amount) {
        if (faction == null || key == null || amount <= 0) return 0;
        int taken = Math.min(amount, get(faction, key));
        if (taken <= 0) return 0;
        faction.oreCounts.merge(key, -taken, Integer::sum);
        markDirty(level);
        return taken;
    }

    /** Credit newly arrived units; they count toward the faction's measured income. */
    public static void add(ServerLevel level, VillageFaction faction, String key, int amount) {
        if (faction == null || key == null || amount <= 0) return;
        faction.oreCounts.merge(key, amount, Integer::sum);
        FactionIncome.credited(faction, key, amount);
        markDirty(level);
    }

    /** Return units that were taken out and not used; not counted as income. */
    public static void addRefund(ServerLevel level, VillageFaction faction, String key, int amount) {
        if (faction == null || key == null || amount <= 0) return;
        faction.oreCounts.merge(key, amount, Integer::sum);
        markDirty(level);
    }

    private static void markDirty(ServerLevel level) {
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
    }
}
