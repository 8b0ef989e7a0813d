package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Which blocks a build plot must not stand near. The list is operator-extensible
 * via {@code roads.plotHazardBlocks}; unknown ids are logged and ignored.
 *
 * <p>Scan window: the surface band only, from one block below the ground to two above.
 */
public final class PlotHazards {

    private PlotHazards() {}

    /** Horizontal sampling step across the footprint. */
    private static final int STRIDE = 2;

    /** Rows under the surface that are checked. */
    private static final int DEPTH_BELOW = 1;

    /** Rows above the surface that are checked. */
    private static final int HEIGHT_ABOVE = 2;

    private static Set<Block> cache;
    private static List<? extends String> cachedFrom;

    private static Set<Block> hazards() {
        List<? extends String> ids = VRConfig.COMMON.PLOT_HAZARD_BLOCKS.get();
        // The cache key is the list reference, not its contents. A new list with the same ids
        // forces a rebuild, and a list changed in place is not picked up.
        if (cache != null && ids == cachedFrom) return cache;   // rebuilt only when the config list changes
        Set<Block> out = new HashSet<>();
        for (String id : ids) {
            if (id == null || id.isBlank()) continue;
            ResourceLocation loc = ResourceLocation.m_135820_(id.trim());
            // A malformed id gives a null location and falls through to the warning.
            Block block = loc == null ? null : ForgeRegistries.BLOCKS.getValue(loc);
            // Air is never a hazard. This check also rejects ids that the registry resolves to
            // air.
            if (block != null && block != Blocks.f_50016_) out.add(block);
            else LOG.warn("[VR] roads.plotHazardBlocks: '{}' is not a block id - ignoring it. "
                            + "Village plots will NOT avoid it.", id);
        }
        // Read-only, so callers cannot alter the shared cache.
        cache = Collections.unmodifiableSet(out);
        cachedFrom = ids;
        return cache;
    }

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Does the plot around (x,z) stand anywhere near a hazard block? Scans the
     * surface band at {@link #STRIDE}, skipping unloaded chunks and columns the
     * {@link TerrainOracle} has no ground for.
     */
    public static boolean footprintHasHazard(ServerLevel level, int x, int z, int half) {
        Set<Block> bad = hazards();
        // An empty hazard list skips the scan entirely.
        if (bad.isEmpty()) return false;
        int h = Math.max(0, half);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // Samples every STRIDE columns starting at -h. With h = 3 the offsets are -3, -1, 1, 3, so
        // the centre column is not sampled, and columns between samples are never checked.
        for (int dx = -h; dx <= h; dx += STRIDE) {
            for (int dz = -h; dz <= h; dz += STRIDE) {
                int cx = x + dx, cz = z + dz;
                if (!level.m_7232_(cx >> 4, cz >> 4)) continue;
                int surface = TerrainOracle.groundY(level, cx, cz);
                if (surface == Integer.MIN_VALUE) continue;
                // Four rows per column: surface-1 through surface+2.
                for (int dy = -DEPTH_BELOW; dy <= HEIGHT_ABOVE; dy++) {
                    probe.m_122178_(cx, surface + dy, cz);
                    if (bad.contains(level.m_8055_(probe).m_60734_())) return true;
                }
            }
        }
        return false;
    }
}
