package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.config.VRConfig;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

/**
 * Merchant business posts — the registry of post block positions,
 * persisted through {@code MerchantPostSaveData}, and the range query
 * around a settlement center.
 */
public final class MerchantPosts {

    private MerchantPosts() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Registered post block positions. */
    public static final java.util.Set<net.minecraft.core.BlockPos> POSTS =
            new java.util.HashSet<>();

    /** Clears the registry. */
    public static void reset() {
        POSTS.clear();
    }

    /** Register a post block, persisting it; idempotent per position. */
    public static void add(ServerLevel level, net.minecraft.core.BlockPos pos) {
        if (pos == null) return;
        // Persisted posts are loaded before the set is changed and marked dirty.
        com.example.villagerecruits.data.MerchantPostSaveData.ensureLoaded(level);
        // The same conversion is applied in remove so both find the same set entry.
        if (POSTS.add(pos.m_7949_())) {
            com.example.villagerecruits.data.MerchantPostSaveData.markDirty(level);
            LOGGER.info("[merchant] post registered at {}", pos.m_123344_());
        }
    }

    /** Remove the block at {@code pos} while {@link #unregisterOnBlockRemoval}
     *  reports false, so the post's record survives the removal. */
    public static void removeBlockKeepingRecord(ServerLevel level, net.minecraft.core.BlockPos pos) {
        if (level == null || pos == null) return;
        // A single static flag shared by all levels and positions, set only for the length of this
        // call.
        keepRecordOnRemoval = true;
        // The finally block clears the flag even if removal throws; otherwise every later removal
        // would keep its record.
        try {
            level.m_7471_(pos, false);
        } finally {
            keepRecordOnRemoval = false;
        }
    }

    /** Set while {@link #removeBlockKeepingRecord} removes the block on
     *  purpose, so the record is kept. */
    private static boolean keepRecordOnRemoval = false;

    /** Whether a block removal should also unregister the post; false only
     *  during {@link #removeBlockKeepingRecord}. */
    public static boolean unregisterOnBlockRemoval() {
        return !keepRecordOnRemoval;
    }

    /** Unregister a post block; idempotent. */
    public static void remove(ServerLevel level, net.minecraft.core.BlockPos pos) {
        if (pos == null) return;
        com.example.villagerecruits.data.MerchantPostSaveData.ensureLoaded(level);
        if (POSTS.remove(pos.m_7949_())) {
            com.example.villagerecruits.data.MerchantPostSaveData.markDirty(level);
        }
    }

    /** The {@code index}-th nearest post within the horizontal
     *  {@code MERCHANT_POST_RANGE} of {@code center}, or null.
     *  Deterministic order (nearest first). */
    public static net.minecraft.core.BlockPos postFor(net.minecraft.core.BlockPos center, int index) {
        if (center == null || POSTS.isEmpty() || index < 0) return null;
        double r = VRConfig.COMMON.MERCHANT_POST_RANGE.get();
        // Squared distances avoid a square root; posts exactly at the range count as near.
        double r2 = r * r;
        java.util.List<net.minecraft.core.BlockPos> near = new java.util.ArrayList<>();
        for (net.minecraft.core.BlockPos p : POSTS) {
            double dx = p.m_123341_() - center.m_123341_();
            double dz = p.m_123343_() - center.m_123343_();
            if (dx * dx + dz * dz <= r2) near.add(p);
        }
        // An out-of-range index returns before the sort is paid for.
        if (index >= near.size()) return null;
        near.sort(java.util.Comparator.comparingDouble(c -> c.m_123331_(center)));
        return near.get(index);
    }

    /** How many posts lie within range of {@code center}. */
    public static int countFor(net.minecraft.core.BlockPos center) {
        int n = 0;
        while (postFor(center, n) != null) n++;
        return n;
    }
}
