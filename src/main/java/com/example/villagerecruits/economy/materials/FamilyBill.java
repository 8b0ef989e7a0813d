package com.example.villagerecruits.economy.materials;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * What one job costs: units per {@link ResourceFamily}, raw ore counters
 * charged to the equipment stock, and blocks that come free.
 */
public final class FamilyBill {

    /** Units owed per family. */
    public final EnumMap<ResourceFamily, Integer> units = new EnumMap<>(ResourceFamily.class);
    /** Equipment-stock counters owed, by counter key. */
    public final Map<String, Integer> ores = new LinkedHashMap<>();
    /** Blocks placed without any charge. */
    public int freeBlocks = 0;

    public FamilyBill() {}

    /** Add {@code amount} units of {@code family}; non-positive amounts are ignored. */
    public void add(ResourceFamily family, int amount) {
        if (family == null || amount <= 0) return;
        units.merge(family, amount, Integer::sum);
    }

    /** Add {@code amount} of the equipment counter {@code key}; non-positive amounts are ignored. */
    public void addOre(String key, int amount) {
        if (key == null || amount <= 0) return;
        ores.merge(key, amount, Integer::sum);
    }

    /** Total family units on the bill (ores and free blocks not counted). */
    public int totalUnits() {
        int total = 0;
        for (int v : units.values()) total += v;
        return total;
    }

    // ---- NBT

    /** Write the bill into {@code tag}: one int per family, {@code ores} and {@code free}. */
    public void saveTo(CompoundTag tag) {
        for (Map.Entry<ResourceFamily, Integer> e : units.entrySet()) {
            tag.m_128405_(e.getKey().name(), e.getValue());
        }
        CompoundTag oreTag = new CompoundTag();
        for (Map.Entry<String, Integer> e : ores.entrySet()) oreTag.m_128405_(e.getKey(), e.getValue());
        tag.m_128365_("ores", oreTag);
        tag.m_128405_("free", freeBlocks);
    }

    /** Read a bill written by {@link #saveTo}. */
    public static FamilyBill loadFrom(CompoundTag tag) {
        FamilyBill bill = new FamilyBill();
        for (ResourceFamily f : ResourceFamily.values()) {
            if (tag.m_128441_(f.name())) bill.add(f, tag.m_128451_(f.name()));
        }
        CompoundTag oreTag = tag.m_128469_("ores");
        for (String key : oreTag.m_128431_()) bill.addOre(key, oreTag.m_128451_(key));
        bill.freeBlocks = tag.m_128451_("free");
        return bill;
    }
}
