package com.example.villagerecruits.structures.production;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The production sites of every village, by anchor. */
public final class VillageProductionManager {

    private VillageProductionManager() {}

    /** One production site. */
    public static final class Site {
        public final String factionId;
        public final BlockPos center, anchor;
        public final ProductionSubtype subtype;
        /** Rotation of the blueprint, or -1 when the site has no shared slot. */
        public final int rotation;
        public final String structureKey;

        public Site(String factionId, BlockPos center, BlockPos anchor, ProductionSubtype subtype, int rotation, String structureKey) {
            this.factionId = factionId;
            this.center = center;
            this.anchor = anchor;
            this.subtype = subtype;
            this.rotation = rotation;
            this.structureKey = structureKey;
        }
    }

    /** Anchor -> site. */
    public static final Map<BlockPos, Site> SITES = new LinkedHashMap<>();

    /** Registers (or replaces) the site at {@code anchor}. */
    public static Site registerSite(ServerLevel level, String factionId, BlockPos center, BlockPos anchor,
                                    ProductionSubtype subtype, int rotation, String structureKey) {
        if (anchor == null || subtype == null) return null;
        Site site = new Site(factionId, center, anchor.m_7949_(), subtype, rotation, structureKey);
        SITES.put(site.anchor, site);
        return site;
    }
}
