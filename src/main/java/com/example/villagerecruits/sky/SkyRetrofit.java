package com.example.villagerecruits.sky;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.SkySaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Unit;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.slf4j.Logger;

/**
 * Brings existing floating settlements up to date: tears down the old road ramps left
 * standing under and around the island, and lays the bridges out to the islets if they
 * are not laid yet.
 */
public final class SkyRetrofit {
    private SkyRetrofit() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Centres whose old ramps have already been cleared. */
    public static final Set<Long> RAMPS_CLEARED = new HashSet<>();

    /** Centres whose old ramps have been cleared up to near the village level too. */
    public static final Set<Long> RAMPS_CLEARED_HIGH = new HashSet<>();

    /** Clears both ledgers. */
    public static void reset() { RAMPS_CLEARED.clear(); RAMPS_CLEARED_HIGH.clear(); }

    /**
     * One pass for an awake sky settlement: keeps the chunks around it loaded, then clears
     * the old ramps and lays the bridges, each only if still due.
     */
    public static void tick(ServerLevel level, BlockPos center) {
        if (level == null || center == null) return;
        if (!SkyVillages.isSkyCenter(center)) return;

        boolean wantDown = VRConfig.COMMON.SKY_CLEAR_OLD_RAMPS.get()
                && (!RAMPS_CLEARED.contains(VillageFaction.centerKey(center))
                 || !RAMPS_CLEARED_HIGH.contains(VillageFaction.centerKey(center)));
        boolean wantBridges = VRConfig.COMMON.SKY_BRIDGES_ENABLED.get()
                && !SkyBridges.laidOut(center);
        if (!wantDown && !wantBridges) return;

        // a ticket wide enough to cover the reach of the bridges
        int spanChunks = 1 + (SkyBridges.reach() >> 4);
        level.m_7726_().m_8387_(TicketType.f_9442_, new ChunkPos(center), spanChunks, Unit.INSTANCE);

        if (wantDown)  clearRamps(level, center, spanChunks);
        if (wantBridges) SkyBridges.build(level, center);
    }

    /**
     * Removes every non-air block in the loaded columns around the island, outside the
     * island's own footprint, from below the island (or from just below the village level,
     * where nothing solid stands near it) down to two blocks above the generated ground.
     */
    private static void clearRamps(ServerLevel level, BlockPos center, int spanChunks) {
        int islandR = VRConfig.COMMON.SKY_ISLAND_RADIUS.get();
        int depth = VRConfig.COMMON.SKY_ISLAND_DEPTH.get();
        // far enough to cover the farthest bridge
        int reach = Math.max(78, SkyBridges.reach() + 16);
        // the island footprint, which is left alone
        double keepR = islandR * 1.35;
        double keepR2 = keepR * keepR;
        // just below the bottom of the island
        int top = center.m_123342_() - depth - 2;
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int removed = 0;
        boolean complete = true;
        ChunkPos held = new ChunkPos(center);
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState noise = level.m_7726_().m_214994_();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;
                if (!level.m_7232_(x >> 4, z >> 4)) {
                    // only a column the ticket holds is waited for
                    if (held.m_45594_(new ChunkPos(x >> 4, z >> 4)) <= spanChunks) complete = false;
                    continue;
                }
                double d2 = (double) dx * dx + (double) dz * dz;
                // the whole island footprint is skipped, at every depth
                if (d2 <= keepR2) continue;
                // the ground as generated: a ramp standing on top is not the surface
                int ground = generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, noise);
                int from = Math.max(ground + 2, level.m_141937_() + 1);
                // a column with nothing solid near the village level is cut from just below it;
                // one with something there only from below the island
                int ceiling = top;
                if (!solidNearVillageLevel(level, m, x, z, center.m_123342_()))
                    ceiling = Math.max(top, center.m_123342_() - 3);
                for (int y = ceiling; y >= from; y--) {
                    m.m_122178_(x, y, z);
                    if (!level.m_8055_(m).m_60795_()) {
                        level.m_7731_(m, air, 3);
                        removed++;
                    }
                }
            }
        }
        if (complete) {
            RAMPS_CLEARED.add(VillageFaction.centerKey(center));
            RAMPS_CLEARED_HIGH.add(VillageFaction.centerKey(center));
            SkySaveData.markDirty(level);
        }
        if (removed > 0)
            LOGGER.info("[sky] took down {} block(s) of road ramp under the island at {}",
                    removed, center.m_123344_());
    }

    /**
     * Whether anything solid stands in this column within two blocks either way of the
     * village level.
     */
    private static boolean solidNearVillageLevel(ServerLevel level, BlockPos.MutableBlockPos m,
                                                 int x, int z, int centreY) {
        for (int dy = -2; dy <= 2; dy++) {
            m.m_122178_(x, centreY + dy, z);
            if (!level.m_8055_(m).m_60795_()) return true;
        }
        return false;
    }
}
