package com.example.villagerecruits.data;

import com.example.villagerecruits.economy.merchant.MerchantPosts;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Overworld-scoped {@link SavedData} persisting the Trade Post cache held by
 * {@link MerchantPosts} as packed positions.
 */
public class MerchantPostSaveData extends SavedData {

    /** Storage key inside the overworld data folder. */
    public static final String DATA_NAME = "village_merchant_posts";

    // ----- persistence -----

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // The array is sized to POSTS before the loop, with one packed long per post, in POSTS
        // iteration order.
        long[] positions = new long[MerchantPosts.POSTS.size()];
        int i = 0;
        for (BlockPos p : MerchantPosts.POSTS) {
            positions[i++] = p.m_121878_();
        }
        tag.m_128388_("Posts", positions);
        return tag;
    }

    public static MerchantPostSaveData load(CompoundTag tag) {
        MerchantPostSaveData data = new MerchantPostSaveData();
        // Clearing first makes a load replace the static cache instead of merging with posts left
        // over from a previously loaded world.
        MerchantPosts.POSTS.clear();
        long[] positions = tag.m_128467_("Posts");
        for (long l : positions) {
            // This unpacks the long written by the save loop back into a BlockPos. Duplicates
            // collapse only if POSTS itself rejects them.
            MerchantPosts.POSTS.add(BlockPos.m_122022_(l));
        }
        return data;
    }

    // ----- access -----

    /** The overworld-scoped instance, loaded or created on first access. */
    public static MerchantPostSaveData get(ServerLevel level) {
        // This resolves through the same chain as LaunchPointSaveData, so every dimension shares
        // one instance.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(MerchantPostSaveData::load, MerchantPostSaveData::new, DATA_NAME);
    }

    /** Flag the persisted post data dirty; failures are ignored. */
    public static void markDirty(ServerLevel level) {
        try {
            get(level).m_77762_();
        } catch (Throwable ignored) {
        }
    }

    /** Force the data to load; failures are ignored. */
    public static void ensureLoaded(ServerLevel level) {
        try {
            get(level);
        } catch (Throwable ignored) {
        }
    }
}
