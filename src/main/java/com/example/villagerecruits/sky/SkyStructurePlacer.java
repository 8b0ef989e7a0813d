package com.example.villagerecruits.sky;

import com.example.villagerecruits.structures.BuildApron;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionSiteGeometry;
import com.example.villagerecruits.structures.workers.WorkerNbtRotate;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Places a sky islet's building in the world, rotated so that its entrance
 * faces the requested direction, and grades the ground around it afterwards.
 *
 * <b>A structure with no verified facing is never rotated on a guess.</b> It
 * keeps its stored rotation and a warning is logged once per key.
 */
public final class SkyStructurePlacer {
    /**
     * Static helpers only; never instantiated.
     */
    private SkyStructurePlacer() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Keys already warned about, so each unverified key is logged only once. */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    /** Fresh world - let the warnings come back if a build still has unverified keys. */
    public static void reset() {
        WARNED.clear();
    }

    /**
     * What {@link #place} put down: the rotation used and the footprint of the
     * rotated template.
     */
    public static final class Placed {
        /**
         * rotation is the rotationFor result, always in 0..359; width and depth are always
         * positive because place returns null otherwise.
         */
        public final int rotation, width, depth;
        Placed(int rotation, int width, int depth) {
            this.rotation = rotation; this.width = width; this.depth = depth;
        }
    }

    /** The {@link Direction} nearest {@code from -> to} on the horizontal. */
    public static Direction facingToward(BlockPos from, BlockPos to) {
        // Null endpoints fall back to SOUTH instead of failing.
        if (from == null || to == null) return Direction.SOUTH;
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();
        // Ties go to the east-west axis, and a zero difference counts as positive, so from == to
        // gives EAST. For example, dx = 3 and dz = -3 gives EAST.
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * The rotation in degrees from SOUTH that makes the {@code key}'s own
     * entrance face {@code entrance}. A key whose entrance side is unknown
     * gets 0 and a warning. Exposed apart from {@link #place} so it can be
     * tested without a world.
     */
    public static int rotationFor(String key, Direction entrance) {
        if (entrance == null) return 0;
        int baseDoorDeg = baseDoorDeg(key);
        if (baseDoorDeg < 0) {
            // WARNED.add is false for a key already present, so each key warns once until reset();
            // a null key never warns.
            if (key != null && WARNED.add(key))
                LOGGER.warn("[sky] '{}' has no verified structure meta, so which wall its entrance is on is "
                    + "unknown - placing it unrotated, which means its bridge may arrive at a blank wall. "
                    + "Run /vrtest key {} to record the entrance side.", key, key);
            return 0;
        }
        // Adding 360 before the second modulo keeps the result in 0..359 when the difference is
        // negative. For example, an entrance at 90 and a base door at 180 gives ((-90 % 360) +
        // 360) % 360 = 270.
        return (((WorkerStructureProvider.degFromSouth(entrance) - baseDoorDeg) % 360) + 360) % 360;
    }

    /**
     * Which way the entrance of the stored template faces, in degrees from
     * SOUTH, or {@code -1} when that cannot be known.
     *
     * <p>Verified meta wins. Past it, a {@code vr_production:} key is taken to
     * face SOUTH; anything else is unknown.</p>
     */
    private static int baseDoorDeg(String key) {
        if (key == null) return -1;
        StructureMeta meta = StructureMetaStore.getVerified(key);
        // Same normalisation, so a stored facing of -90 becomes 270.
        if (meta != null) return ((meta.facing % 360) + 360) % 360;
        // Production templates are treated as facing SOUTH.
        if (key.startsWith("vr_production:")) return 0;
        return -1;
    }

    /**
     * Stamp {@code anchor} with a (possibly rotated) copy of {@code nbt}.
     *
     * @param yOffset subtracted from every block's template Y before placing
     * @return what was placed, or {@code null} if placement failed, including
     *     when no block at all was written.
     */
    public static Placed place(ServerLevel level, BlockPos anchor, CompoundTag nbt,
                               String key, Direction entrance, int yOffset) {
        if (level == null || anchor == null || nbt == null) return null;
        int rot = rotationFor(key, entrance);
        // At rotation 0 the given tag is read directly; only a non-zero rotation goes through
        // WorkerNbtRotate.
        CompoundTag placed = rot == 0 ? nbt : WorkerNbtRotate.rotate(level, nbt, rot);
        if (placed == null) return null;
        int w = placed.m_128451_("width");
        int d = placed.m_128451_("depth");
        // Width and depth are read from the tag actually placed, which is also what Placed
        // reports. A size of zero or less aborts before any block is written.
        if (w <= 0 || d <= 0) return null;

        // 10 is the compound tag type, so only compound entries are read.
        ListTag blocks = placed.m_128437_("blocks", 10);
        int written = 0;
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            BlockState st;
            // A state that fails to parse skips only this block; the rest of the template is still
            // placed.
            try { st = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), b.m_128469_("state")); }
            catch (Throwable t) { continue; }
            // States skipped here are not placed and do not count toward written.
            if (st == null || st.m_60795_()) continue;
            // yOffset lowers every block: a template y of 5 with yOffset 2 goes into placedCell as
            // 3.
            BlockPos p = ProductionSiteGeometry.placedCell(anchor, w, d, 0,
                b.m_128451_("x"), b.m_128451_("y") - yOffset, b.m_128451_("z"));
            if (level.m_151570_(p)) continue;
            level.m_7731_(p, st, 3);
            written++;
        }
        // A template with no block written yields null, and no grading is done.
        if (written == 0) return null;
        // Grade after the building's blocks are in place.
        gradeAround(level, anchor, placed, w, d);
        return new Placed(rot, w, d);
    }

    /** Level the ground around the placed building; failures are only logged. */
    private static void gradeAround(ServerLevel level, BlockPos anchor, CompoundTag placed, int w, int d) {
        try {
            // The origin is the placed cell of template column width - 1, row 0.
            BlockPos origin = ProductionSiteGeometry.placedCell(anchor, w, d, 0, w - 1, 0, 0);
            BuildApron.grade(
                level, origin, placed, Direction.SOUTH, anchor.m_123342_(), 35);
        } catch (Throwable t) {
            // Any Throwable from grading is logged and swallowed, so the placed blocks stay and
            // place still returns its Placed.
            LOGGER.warn("[sky] could not grade the ground around the building at {}: {}",
                anchor.m_123344_(), t.toString());
        }
    }
}
