package com.example.villagerecruits.sky.service;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Aviation fuel is counted in coal blocks held by the faction. It is bought from the faction's
 * coal stores at {@link VRConfig#SKY_COAL_PER_FUEL_BLOCK} coal per block.
 */
public final class AviationFuel {
    private AviationFuel() {}

    public static boolean enabled() {
        return VRConfig.COMMON.SKY_AVIATION_FUEL_ENABLED.get();
    }

    /** Fuel blocks the faction currently holds. */
    public static int available(VillageFaction faction) {
        // A null faction holds nothing, and a negative stored value reads as zero, so callers
        // never see negative fuel.
        return faction == null ? 0 : Math.max(0, faction.aviationFuel);
    }

    /** Fuel blocks that could still be bought from the faction's coal stores. */
    private static int inStores(VillageFaction faction) {
        if (!enabled() || faction == null) return 0;
        if (!VRConfig.COMMON.SKY_AVIATION_FUEL_FROM_STORES.get()) return 0;
        // Clamped to at least 1 so a zero or negative setting cannot divide by zero.
        int coalPer = Math.max(1, VRConfig.COMMON.SKY_COAL_PER_FUEL_BLOCK.get());
        // Integer division drops the remainder, which stays in the stores. For example, 20 coal at
        // 9 per block gives 2 blocks.
        return VillageEquipmentStock.spendable(faction, "minecraft:coal") / coalPer;
    }

    /** Buys up to {@code blocks} fuel blocks from the coal stores; returns how many were added. */
    private static int pullFromStores(ServerLevel level, VillageFaction faction, int blocks) {
        if (blocks <= 0) return 0;
        int have = inStores(faction);
        int take = Math.min(blocks, have);
        if (take <= 0) return 0;
        int coalPer = Math.max(1, VRConfig.COMMON.SKY_COAL_PER_FUEL_BLOCK.get());
        // Coal is spent before fuel is credited. If the spend fails, no fuel is added.
        if (!VillageEquipmentStock.spend(level, faction, "minecraft:coal", take * coalPer)) return 0;
        // There is no cap here because draw consumes these blocks straight away.
        faction.aviationFuel = available(faction) + take;
        markDirty(level);
        return take;
    }

    /** Tops the faction's fuel up towards the cap, at most the per-cycle amount; returns blocks added. */
    public static int refill(ServerLevel level, VillageFaction faction) {
        if (!enabled() || level == null || faction == null) return 0;
        int cap = VRConfig.COMMON.SKY_AVIATION_FUEL_CAP.get();
        // For example, a cap of 16 with 10 held leaves room for 6. With 4 per cycle, 4 are wanted.
        int room = cap - available(faction);
        if (room <= 0) return 0;
        int perCycle = VRConfig.COMMON.SKY_AVIATION_FUEL_PER_CYCLE.get();
        int want = Math.min(room, perCycle);
        if (want <= 0) return 0;
        int coalPer = VRConfig.COMMON.SKY_COAL_PER_FUEL_BLOCK.get();
        int affordable = VillageEquipmentStock.spendable(faction, "minecraft:coal") / coalPer;
        // This buys whichever is smaller: the wanted amount or what the coal covers.
        int blocks = Math.min(want, affordable);
        if (blocks <= 0) return 0;
        if (!VillageEquipmentStock.spend(level, faction, "minecraft:coal", blocks * coalPer)) return 0;
        // Capped again in case the held amount changed between the room check and this write.
        faction.aviationFuel = Math.min(cap, available(faction) + blocks);
        return blocks;
    }

    public static int draw(ServerLevel level, VillageFaction faction, int blocks) {
        return draw(level, faction, blocks, true);
    }

    /**
     * Takes up to {@code blocks} fuel from the faction, topping up from the coal stores first when
     * allowed. With fuel disabled the full request is granted.
     */
    public static int draw(ServerLevel level, VillageFaction faction, int blocks, boolean allowStores) {
        // With fuel disabled, nothing is debited and callers are never short.
        if (!enabled()) return Math.max(0, blocks);
        if (faction == null || blocks <= 0) return 0;
        // Only the shortfall is bought. For example, asking for 5 with 2 held buys up to 3.
        int missing = blocks - available(faction);
        if (allowStores && missing > 0) pullFromStores(level, faction, missing);
        // The stores may not cover the shortfall, so the result can be less than requested.
        int take = Math.min(blocks, available(faction));
        if (take <= 0) return 0;
        faction.aviationFuel = available(faction) - take;
        markDirty(level);
        return take;
    }

    public static void give(ServerLevel level, VillageFaction faction, int blocks) {
        if (faction == null || blocks <= 0) return;
        // Anything above the cap is discarded.
        int cap = VRConfig.COMMON.SKY_AVIATION_FUEL_CAP.get();
        faction.aviationFuel = Math.min(cap, available(faction) + blocks);
        markDirty(level);
    }

    /**
     * Turns loose coal in the chest into coal blocks. Blocks that find no room are returned as coal.
     * Returns the number of blocks placed.
     */
    public static int compact(Container chest) {
        if (chest == null) return 0;
        if (!VRConfig.COMMON.SKY_COMPACT_COAL_ON_LANDING.get()) return 0;
        int per = VRConfig.COMMON.SKY_COAL_PER_FUEL_BLOCK.get();
        int loose = 0;
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack s = chest.m_8020_(i);
            if (s.m_150930_(Items.f_42413_)) loose += s.m_41613_();
        }
        // For example, 20 loose at 9 per block makes 2 blocks. 18 are removed and 2 stay.
        int blocks = loose / per;
        if (blocks <= 0) return 0;
        int toRemove = blocks * per;
        // Loose items are removed first so the slots they free can hold the new blocks.
        for (int i = 0; i < chest.m_6643_() && toRemove > 0; i++) {
            ItemStack s = chest.m_8020_(i);
            if (!s.m_150930_(Items.f_42413_)) continue;
            int take = Math.min(s.m_41613_(), toRemove);
            s.m_41774_(take);
            if (s.m_41619_()) chest.m_6836_(i, ItemStack.f_41583_);
            toRemove -= take;
        }
        int left = blocks;
        // Partial block stacks are filled before any empty slot is used, and stacks here stop at
        // 64.
        for (int i = 0; i < chest.m_6643_() && left > 0; i++) {
            ItemStack s = chest.m_8020_(i);
            if (!s.m_150930_(Items.f_42200_) || s.m_41613_() >= 64) continue;
            int add = Math.min(64 - s.m_41613_(), left);
            s.m_41769_(add);
            left -= add;
        }
        for (int i = 0; i < chest.m_6643_() && left > 0; i++) {
            if (!chest.m_8020_(i).m_41619_()) continue;
            int add = Math.min(64, left);
            chest.m_6836_(i, new ItemStack(Items.f_42200_, add));
            left -= add;
        }
        // Blocks that found no slot are turned back into loose items at the same rate.
        if (left > 0) {
            int back = left * per;
            for (int i = 0; i < chest.m_6643_() && back > 0; i++) {
                ItemStack s = chest.m_8020_(i);
                if (s.m_150930_(Items.f_42413_) && s.m_41613_() < 64) {
                    int add = Math.min(64 - s.m_41613_(), back);
                    s.m_41769_(add);
                    back -= add;
                } else if (s.m_41619_()) {
                    int add = Math.min(64, back);
                    chest.m_6836_(i, new ItemStack(Items.f_42413_, add));
                    back -= add;
                }
            }
        }
        chest.m_6596_();
        // This counts only the blocks actually placed, not the blocks planned.
        return blocks - left;
    }

    public static int compact(List<Container> chests) {
        int n = 0;
        if (chests != null) {
            // A null list counts as zero blocks.
            for (Container c : chests) n += compact(c);
        }
        return n;
    }

    /** Fuel held plus fuel that could still be bought from the coal stores. */
    public static int availableWithStores(VillageFaction faction) {
        // When fuel or store buying is disabled, this equals available alone.
        return available(faction) + inStores(faction);
    }

    private static void markDirty(ServerLevel level) {
        // A failure to mark save data must not undo or abort the fuel change already made.
        try {
            VillageFactionSaveData.get(level).m_77762_();
        } catch (Throwable e) {
            // save data unavailable; nothing to mark
        }
    }
}
