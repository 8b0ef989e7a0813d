package com.example.villagerecruits.tanks;

import com.example.villagerecruits.structures.production.VillageProductionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Which recruit stands guard at which post of a factory site. */
public final class FactoryGuards {

    private FactoryGuards() {}

    /** site anchor -> post -> the guard posted there. */
    private static final Map<BlockPos, Map<BlockPos, UUID>> POSTED = new HashMap<>();

    /** Forgets who stands at the site's posts, so its guards are posted afresh at its current posts. */
    public static void forgetPosts(VillageProductionManager.Site site) {
        if (site != null && site.anchor != null) POSTED.remove(site.anchor);
    }
}
