package com.example.villagerecruits.faction;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.TowerFootprint;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Repaints every banner inside a village center's footprint to the owning
 * faction's banner. A faction that has set no banner leaves the existing
 * banners untouched.
 */
public final class VillageBannerPainter {

    /**
     * Static helpers only.
     */
    private VillageBannerPainter() {}

    /** Half-width of the scan box when the center has no known footprint. */
    private static final int FALLBACK_HALF = 8;
    /** Blocks scanned below and above the base height. */
    private static final int SCAN_DOWN = 4;
    /**
     * The scan box runs from baseY - 4 to baseY + 64 inclusive. For example, baseY 70 gives Y
     * 66..134.
     */
    private static final int SCAN_UP = 64;

    /** DyeColor → banner block, built once at first use (registry walk). */
    private static Map<DyeColor, Block> standing = null;
    /**
     * These are built lazily without synchronization. Concurrent first calls may each build the
     * maps, and the last assignment wins.
     */
    private static Map<DyeColor, Block> wall = null;

    /**
     * Repaint the banners of one village around one center to the given
     * faction's banner. No-op when the config switch is off, the faction has
     * no usable banner, or nothing inside the footprint qualifies.
     *
     * @return how many banners were actually repainted
     */
    public static int paint(ServerLevel level, BlockPos center, String factionId) {
        if (!VRConfig.COMMON.CENTER_BANNERS_FOLLOW_FACTION.get()) return 0;
        if (level == null || center == null || factionId == null) return 0;

        ItemStack banner = factionBanner(factionId);
        if (banner == null) return 0;    // no design → keep the existing banners
        // Only the stack's base colour picks the block. Patterns travel with the stack, which is
        // written into the block entity.
        if (!(banner.m_41720_() instanceof BannerItem bannerItem)) return 0;

        DyeColor color = bannerItem.m_40545_();
        Block newStanding = index(true).get(color);
        Block newWall = index(false).get(color);
        // If just one of the two is missing, only banners of that placement are skipped in
        // repaint. If both are missing, nothing can be painted.
        if (newStanding == null && newWall == null) return 0;

        TowerFootprint.Print print = TowerFootprint.of(center);
        int minX, minZ, maxX, maxZ, baseY;
        if (print != null) {
            minX = print.minX();
            minZ = print.minZ();
            // The bounds are inclusive. For example, minX 100 with sizeX 16 gives X 100..115.
            maxX = print.minX() + print.sizeX() - 1;
            maxZ = print.minZ() + print.sizeZ() - 1;
            baseY = print.baseY();
        } else {
            // No known footprint: scan a fixed box around the center, and only
            // when the center's chunk is loaded.
            minX = center.m_123341_() - FALLBACK_HALF;
            minZ = center.m_123343_() - FALLBACK_HALF;
            maxX = center.m_123341_() + FALLBACK_HALF;
            maxZ = center.m_123343_() + FALLBACK_HALF;
            // The center's chunk coordinates come from >> 4, which floors for negatives: x = -1 is
            // in chunk -1, x = 15 in chunk 0.
            if (!level.m_7232_(center.m_123341_() >> 4, center.m_123343_() >> 4)) return 0;
            baseY = level.m_6924_(Heightmap.Types.OCEAN_FLOOR,
                    center.m_123341_(), center.m_123343_());
        }
        int minY = baseY - SCAN_DOWN;
        int maxY = baseY + SCAN_UP;

        // Collect the coordinates from block-entity maps before touching a
        // single block: setting blocks while iterating a chunk's block entities
        // would modify the map out from under us.
        List<BlockPos> targets = new ArrayList<>();
        // The chunk range also uses >> 4. For example, X -8..8 covers chunks -1 and 0.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // Chunks that come back null are skipped, so banners in them stay as they are.
                if (chunk == null) continue;
                for (Map.Entry<BlockPos, BlockEntity> e : chunk.m_62954_().entrySet()) {
                    if (!(e.getValue() instanceof BannerBlockEntity)) continue;
                    BlockPos p = e.getKey();
                    // Chunks overlap the box only partly, so every banner is filtered by the exact
                    // X, Z and Y bounds.
                    if (p.m_123341_() < minX || p.m_123341_() > maxX) continue;
                    if (p.m_123343_() < minZ || p.m_123343_() > maxZ) continue;
                    if (p.m_123342_() < minY || p.m_123342_() > maxY) continue;
                    targets.add(p.m_7949_());
                }
            }
        }

        int painted = 0;
        for (BlockPos pos : targets) {
            if (repaint(level, pos, banner, color, newStanding, newWall)) painted++;
        }
        return painted;
    }

    private static boolean repaint(ServerLevel level, BlockPos pos, ItemStack banner,
                                   DyeColor color, Block newStanding, Block newWall) {
        BlockState old = level.m_8055_(pos);
        // The position may have changed since it was collected, so a block that is no longer a
        // banner is skipped.
        if (!(old.m_60734_() instanceof AbstractBannerBlock)) return false;

        // Preserve the PLACEMENT, not just the orientation: a village that
        // mounts its banner on a wall must stay mounted. Silently converting it
        // to a freestanding banner would leave a block floating in mid-air.
        BlockState fresh;
        // The facing of a wall banner and the rotation of a standing banner are copied from the
        // old state, so the banner keeps its direction.
        if (old.m_60734_() instanceof WallBannerBlock) {
            if (newWall == null) return false;
            fresh = newWall.m_49966_().m_61124_(
                    WallBannerBlock.f_57916_, old.m_61143_(WallBannerBlock.f_57916_));
        } else {
            if (newStanding == null) return false;
            fresh = newStanding.m_49966_().m_61124_(
                    BannerBlock.f_49007_, old.m_61143_(BannerBlock.f_49007_));
        }

        // A banner already wearing the right block state AND the same banner
        // item is left alone — rewriting it would be an update for nothing.
        if (old == fresh
                && level.m_7702_(pos) instanceof BannerBlockEntity cur
                && ItemStack.m_150942_(cur.m_155043_(), banner)) return false;

        level.m_7731_(pos, fresh, 3);
        // The block entity is fetched again after the state change, because replacing the block
        // may have replaced it. If it is absent, the banner still counts as repainted.
        if (level.m_7702_(pos) instanceof BannerBlockEntity be) {
            be.m_58489_(banner, color);
            be.m_6596_();
            level.m_7260_(pos, fresh, fresh, 3);
        }
        return true;
    }

    /**
     * The faction's banner as an item stack. Null when the faction has no
     * banner or the stack is empty.
     */
    public static ItemStack factionBanner(String factionId) {
        CompoundTag nbt = factionBannerNbt(factionId);
        if (nbt == null) return null;
        ItemStack stack = ItemStack.m_41712_(nbt);
        // An empty stack is reported as null, the same as "no banner".
        return stack.m_41619_() ? null : stack;
    }

    /**
     * The faction's banner NBT, or null.
     */
    public static CompoundTag factionBannerNbt(String factionId) {
        if (factionId == null || factionId.isEmpty()) return null;
        try {
            // A null manager throws here and is caught, giving null, so the village keeps its
            // banners.
            RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
            if (rf == null) return null;
            CompoundTag nbt = rf.getBanner();
            // Null or empty NBT means the faction has set no banner.
            if (nbt == null || nbt.m_128456_()) return null;
            return nbt;
        } catch (Throwable ignored) {
            // If our faction lookup ever fails, the village keeps its banners.
            return null;
        }
    }

    /** Lazily index banner blocks by colour, once. */
    private static Map<DyeColor, Block> index(boolean wantStanding) {
        // Both maps are rebuilt if either is null. They are always assigned together from one
        // registry pass.
        if (standing == null || wall == null) {
            Map<DyeColor, Block> st = new EnumMap<>(DyeColor.class);
            Map<DyeColor, Block> wl = new EnumMap<>(DyeColor.class);
            for (Block b : ForgeRegistries.BLOCKS) {
                // putIfAbsent keeps the first block found for each colour in registry order.
                if (b instanceof WallBannerBlock w) wl.putIfAbsent(w.m_48674_(), b);
                else if (b instanceof BannerBlock s) st.putIfAbsent(s.m_48674_(), b);
            }
            standing = st;
            wall = wl;
        }
        return wantStanding ? standing : wall;
    }
}
