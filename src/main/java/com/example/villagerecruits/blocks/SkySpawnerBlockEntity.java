package com.example.villagerecruits.blocks;

import com.example.villagerecruits.ModBlockEntities;
import com.example.villagerecruits.ModBlocks;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.materials.PlayerStorageChest;
import com.example.villagerecruits.expansion.VillageSiteSpacing;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.AircraftBridge;
import com.example.villagerecruits.sky.SkyBridges;
import com.example.villagerecruits.sky.SkyHall;
import com.example.villagerecruits.sky.SkyIsland;
import com.example.villagerecruits.sky.SkyVillages;
import com.example.villagerecruits.util.VRSpawnChunks;
import com.example.villagerecruits.util.VRWorldBorder;
import com.example.villagerecruits.world.VillageFoundingNudge;
import com.mojang.logging.LogUtils;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Unit;
import net.minecraft.world.Container;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.slf4j.Logger;

/**
 * Raises a sky village on its first server tick.
 *
 * <p>At most one village per chunk: the chunk coordinate is recorded in
 * {@code generatedChunks}, and a spawner in a chunk that already has its record is removed
 * without building. Sites rejected for spacing or clearance are recorded too, so they are
 * not tried again. The founding raises the island first ({@link SkyIsland}), then builds
 * the hall, the bridges and registers the starting storage.</p>
 */
public class SkySpawnerBlockEntity extends BlockEntity {

    private static final Logger LOGGER = LogUtils.getLogger();

    private boolean generated = false;

    public SkySpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SKY_SPAWNER.get(), pos, state);
    }

    /**
     * Tick only until the village is produced; server side only.
     */
    public static void onTick(Level level, BlockPos pos, BlockState state, SkySpawnerBlockEntity be) {
        // The client never builds; only the server copy runs the founding.
        if (level.f_46443_) return;
        if (be.generated) return;
        // While generated stays false this runs every tick, so a gate that returns null leaves the
        // spawner retrying on later ticks.
        activate(level, pos, be);
    }

    /**
     * Tries to raise a sky village at {@code pos}.
     *
     * @return the centre of the landed village, or {@code null} if nothing landed.
     */
    public static BlockPos activate(Level level, BlockPos pos, SkySpawnerBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return null;
        if (!VillageFactionManager.isVillageDimensionAllowed(server)) return null;

        // ---------- the chunk record ----------
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        String key = cx + "," + cz;
        VillageFactionSaveData data = VillageFactionSaveData.get(server);
        // activate is public, so the generated check also covers callers other than onTick.
        if (data.generatedChunks.contains(key) || be.generated) {
            // This chunk already had its attempt; the spawner is simply removed.
            level.m_7471_(pos, false);
            return null;
        }

        // ---------- gates ----------
        // These leave the spawner in place and the chunk unrecorded.
        if (!VRConfig.COMMON.SKY_VILLAGES_ENABLED.get()) return null;
        if (!VRConfig.COMMON.NATURAL_VILLAGES_ENABLED.get()) return null;
        if (!AircraftBridge.usable()) return null;
        if (!VRWorldBorder.canFoundVillage(server, pos)) return null;
        if (!VRSpawnChunks.canFoundVillage(server, pos)) return null;
        // The configured height band.
        if (pos.m_123342_() < VRConfig.COMMON.SKY_MIN_Y.get()) return null;
        if (pos.m_123342_() > VRConfig.COMMON.SKY_MAX_Y.get()) return null;
        // Stations are a hard exclusion: the chunk is recorded and the spawner removed.
        BlockPos nearStation = VillageSiteSpacing.conflictingStation(server, pos);
        if (nearStation != null) {
            data.generatedChunks.add(key);
            data.m_77762_();
            level.m_7471_(pos, false);
            VillageSiteSpacing.notifyStationTooClose(server, pos, nearStation);
            return null;
        }
        // Minimum distance to other sky village centres.
        int minDist = VillageSiteSpacing.skyMinDistance();
        // A distance of 0 or less turns the sky spacing check off.
        if (minDist > 0) {
            BlockPos tooClose = VillageSiteSpacing.conflictingCenter(server, pos, minDist, true);
            if (tooClose != null) {
                data.generatedChunks.add(key);
                data.m_77762_();
                level.m_7471_(pos, false);
                return null;
            }
        }
        // ---------- clearance ----------
        if (!SkyIsland.hasClearance(server, pos)) {
            data.generatedChunks.add(key);
            data.m_77762_();
            level.m_7471_(pos, false);
            return null;
        }

        int radius = VRConfig.COMMON.SKY_ISLAND_RADIUS.get();
        // Hold the whole build area loaded while it is built, not just the pedestal.
        int spanChunks = 1 + (Math.max(radius, SkyBridges.reach()) >> 4);
        // The ticket keeps the area loaded while the island, hall and bridges are written.
        server.m_7726_().m_8387_(
                TicketType.f_9442_, new ChunkPos(pos), spanChunks,
                Unit.INSTANCE);
        // The stone first, then the building on it.
        SkyIsland.raise(server, pos);
        SkyHall.Built hall = SkyHall.build(server, pos);
        BlockPos center = hall == null ? null : hall.center;
        // A missing hall releases the ticket and returns without recording the chunk or setting
        // generated.
        if (center == null) {
            server.m_7726_().m_8438_(
                    TicketType.f_9442_, new ChunkPos(pos), spanChunks,
                    Unit.INSTANCE);
            return null;
        }
        SkyVillages.markSky(server, center);
        // Bridges across the gaps around the hall. See SkyBridges.
        SkyBridges.build(server, center, pos.m_123342_(), hall.half);
        // Containers the build placed become player-attunable storage.
        registerStartingStorage(server, center, radius);
        VillageFoundingNudge.register(server, center);
        // Released with the same type, chunk, span and value it was added with, matching the
        // release on the failure path.
        server.m_7726_().m_8438_(
                TicketType.f_9442_, new ChunkPos(pos), spanChunks,
                Unit.INSTANCE);

        // generated and the chunk record are set only after the whole build. Both persist, through
        // the tag below and through the saved data.
        be.generated = true;
        be.m_6596_();
        data.generatedChunks.add(key);
        data.m_77762_();
        LOGGER.info("[sky] raised a sky village at {}", center);
        return center;
    }

    /**
     * Register the containers the builder placed near the centre as player-attunable
     * storage. Only the block entities of the loaded chunks around the centre are scanned;
     * anything that is a {@link Container} counts.
     */
    private static void registerStartingStorage(ServerLevel server, BlockPos center, int radius) {
        // Capped at 9, the scan box is at most 19 × 19 blocks wide and 15 tall, from 7 below the
        // centre to 7 above. Example: centre x = 100 covers chunks 91 >> 4 = 5 through 109 >> 4 =
        // 6.
        int r = Math.min(radius, 9);
        // Vertical reach around the centre.
        int ys = 7;
        for (int cx = (center.m_123341_() - r) >> 4; cx <= (center.m_123341_() + r) >> 4; cx++) {
            for (int cz = (center.m_123343_() - r) >> 4; cz <= (center.m_123343_() + r) >> 4; cz++) {
                LevelChunk chunk = server.m_7726_().m_7131_(cx, cz);
                // A chunk that comes back null is skipped, and its containers are never
                // registered.
                if (chunk == null) continue;
                // Only the block entities this chunk actually has, not every position in the box.
                for (Map.Entry<BlockPos, BlockEntity> e
                        : chunk.m_62954_().entrySet()) {
                    if (!(e.getValue() instanceof Container)) continue;
                    BlockPos p = e.getKey();
                    // The chunk loop covers whole chunks, so these checks trim the results to the
                    // box.
                    if (Math.abs(p.m_123341_() - center.m_123341_()) > r) continue;
                    if (Math.abs(p.m_123343_() - center.m_123343_()) > r) continue;
                    if (Math.abs(p.m_123342_() - center.m_123342_()) > ys) continue;
                    // Each container is registered against the village centre, not its own
                    // position.
                    PlayerStorageChest.add(server, center, p);
                }
            }
        }
    }

    // ---- typed access ----

    public static BlockEntityType<SkySpawnerBlockEntity> type() {
        return ModBlockEntities.SKY_SPAWNER.get();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Restored on load, so a spawner that already built does not build again after a reload.
        this.generated = tag.m_128471_("Generated");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Generated", this.generated);
    }

    /** Marks the block entity at {@code pos} dirty after a manual placement. */
    public static void markManualPlacement(Level level, BlockPos pos) {
        // Marks dirty only when a sky spawner block entity is present at pos.
        if (level.m_7702_(pos) instanceof SkySpawnerBlockEntity be) {
            be.m_6596_();
        }
        // Log when the block at pos is not a sky spawner.
        if (level.m_8055_(pos).m_60734_() != ModBlocks.SKY_SPAWNER.get()) {
            LOGGER.debug("[sky] manual placement on a non-sky-spawner at {}", pos);
        }
    }
}
