package com.example.villagerecruits.sky;

import com.example.villagerecruits.data.SkySaveData;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Bridges from the main island to its outlying ISLETS.
 *
 * {@code sky.satelliteIslets} small islands are raised a bridge gap beyond the
 * main island, and a deck + rail walkway is laid from the main island to each.
 * Beyond each islet, {@code sky.industryIslands} larger islands carry works from
 * {@link SkyIsletWorks}; one of them carries the sky hangar when
 * {@code sky.hangarStructure} names one.
 *
 * Works entirely in POSITIONS; the registry list is static state only.
 */
public final class SkyBridges {

    private SkyBridges() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** One islet and, when it is industry rather than a bare rest stop, the works raised on it. */
    public static final class Islet {
        public final BlockPos pos;
        /** {@link ProductionSubtype#metaSubtype()} for a works islet, {@code null} for a bare one. */
        public final String subtype;
        /** The island the bridge runs FROM. */
        public final BlockPos from;
        /** The rotation the structure was placed at, {@code 0} when nothing was placed. */
        public final int rotation;

        public Islet(BlockPos pos, String subtype) {
            this(pos, subtype, null, 0);
        }

        public Islet(BlockPos pos, String subtype, BlockPos from, int rotation) {
            this.pos = pos;
            this.subtype = subtype;
            this.from = from;
            this.rotation = rotation;
        }
    }

    /** centerKey → the islets that island carries. */
    public static final Map<Long, List<Islet>> ISLETS = new HashMap<>();

    /**
     * Clears the record of laid-out islands, so build() will lay each one out again.
     */
    public static void reset() { ISLETS.clear(); }

    /**
     * The sky hangar: the islet the hangar stands on, or {@code null} when there is none.
     */
    public static BlockPos hangarOf(BlockPos center) {
        // First islet whose subtype equals TANK_FACTORY's meta subtype counts as the hangar.
        for (Islet i : isletsOf(center)) {
            if (i != null && i.pos != null
                    && com.example.villagerecruits.structures.production.ProductionSubtype.TANK_FACTORY
                    .metaSubtype().equals(i.subtype)) return i.pos;
        }
        return null;
    }

    /** Has {@code center} been laid out already? */
    public static boolean laidOut(BlockPos center) {
        return center != null && ISLETS.containsKey(com.example.villagerecruits.faction.VillageFaction.centerKey(center));
    }

    public static List<Islet> isletsOf(BlockPos center) {
        if (center == null) return List.of();
        List<Islet> l = ISLETS.get(com.example.villagerecruits.faction.VillageFaction.centerKey(center));
        // Never null. An island not laid out yet gives an immutable empty list.
        return l == null ? List.of() : l;
    }

    /**
     * How far an island's layout reaches: the main radius, one bridge gap, the
     * islet, the rings of industry islands beyond it, plus a margin.
     */
    public static int reach() {
        int isletR  = com.example.villagerecruits.config.VRConfig.COMMON.SKY_ISLET_RADIUS.get();
        int gap     = com.example.villagerecruits.config.VRConfig.COMMON.SKY_BRIDGE_GAP.get();
        int rings   = com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLANDS.get();
        int bigR    = com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLAND_RADIUS.get();
        for (com.example.villagerecruits.structures.production.ProductionSubtype s
                : com.example.villagerecruits.structures.production.ProductionSubtype.values()) {
            bigR = Math.max(bigR, SkyIsletWorks.radiusFor(s, 0));
        }
        // Each ring after the first adds one diameter plus a gap. For rings 2, gap 8 and bigR 12,
        // this is 8 + 12 + 32 + 12 = 64.
        int industry = rings <= 0 ? 0 : gap + bigR + (rings - 1) * (2 * bigR + gap) + bigR;
        int main = com.example.villagerecruits.config.VRConfig.COMMON.SKY_ISLAND_RADIUS.get();
        // With main 30, isletR 6 and the 64 above, this is 30 + 8 + 12 + 64 + 8 = 122.
        return main + gap + 2 * isletR + industry + 8;
    }

    /**
     * Lay out an island's bridges + islets + industry at the height of {@code center}.
     * Returns the number of islets placed.
     */
    public static int build(ServerLevel level, BlockPos center) {
        // Uses the center's own height as the deck level, with 7 as hallHalf.
        return build(level, center, center.m_123342_(), 7);
    }

    /**
     * Lay out an island's bridges + islets + industry.
     *
     * {@code surfaceY} is the height of the walkable deck. {@code hallHalf} is how far
     * from {@code center} the bridges to the first islets stay open, so they do not
     * run through the island's own buildings.
     */
    public static int build(ServerLevel level, BlockPos center, int surfaceY, int hallHalf) {
        if (level == null || center == null) return 0;
        if (!com.example.villagerecruits.config.VRConfig.COMMON.SKY_BRIDGES_ENABLED.get()) return 0;
        long key = com.example.villagerecruits.faction.VillageFaction.centerKey(center);
        // Already laid out.
        if (ISLETS.containsKey(key)) return 0;

        // A count of 0 or less still records the island below, with no islets.
        int count = com.example.villagerecruits.config.VRConfig.COMMON.SKY_SATELLITE_ISLETS.get();
        List<Islet> made = new ArrayList<>();
        // Only ONE hangar per island.
        boolean[] hangarDone = { false };
        // hangarDone is set only when a hangar is actually placed (rotation >= 0). Until then each
        // industry island tries again.
        if (count > 0) {
            int mainR    = com.example.villagerecruits.config.VRConfig.COMMON.SKY_ISLAND_RADIUS.get();
            int minIsletR = com.example.villagerecruits.config.VRConfig.COMMON.SKY_ISLET_RADIUS.get();
            int gap      = com.example.villagerecruits.config.VRConfig.COMMON.SKY_BRIDGE_GAP.get();
            int isletDepth = Math.max(2, com.example.villagerecruits.config.VRConfig.COMMON.SKY_ISLAND_DEPTH.get() / 2);

            // Spread the islets around rather than stacking them on one bearing.
            RandomSource rnd = RandomSource.m_216335_(seedFor(center));
            // Only the four axis bearings are shuffled. The four diagonals keep their order and
            // are used only when count exceeds 4.
            int[][] dirs = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 },
                             { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } };
            // The seed comes from the center, so the same island always gets the same bearings.
            for (int i = 3; i > 0; i--) {
                int j = rnd.m_188503_(i + 1);
                int[] t = dirs[i]; dirs[i] = dirs[j]; dirs[j] = t;
            }

            // Caps the islets at eight, one per bearing.
            for (int i = 0; i < count && i < dirs.length; i++) {
                int isletR = minIsletR;
                // Straight-line distance from the center. Mainland 30, gap 8 and islet 6 give 44.
                double d = mainR + gap + isletR;
                // Normalising keeps diagonal islets at the same distance. 44 along an axis lands
                // at (44, 0); along a diagonal it lands at (31, 31).
                double norm = Math.sqrt(dirs[i][0] * dirs[i][0] + dirs[i][1] * dirs[i][1]);
                BlockPos islet = new BlockPos(
                        center.m_123341_() + (int) Math.round((dirs[i][0] / norm) * d),
                        surfaceY,
                        center.m_123343_() + (int) Math.round((dirs[i][1] / norm) * d));
                SkyIsland.raise(level, islet, isletR, isletDepth);
                // A bare islet has a null subtype and rotation 0.
                made.add(new Islet(islet.m_7949_(), null, center.m_7949_(), 0));

                // The bridge: surface-to-surface, deck + rail where it can, path where it can't.
                span(level, center, islet, surfaceY, hallHalf);

                // Industry islands radiating outward from THIS islet along the same bearing.
                double reachOut = isletR;
                // Each industry island sits further out along the same bearing as its islet.
                for (int j = 0; j < com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLANDS.get(); j++) {
                    // Picks the hangar only while none is placed and a hangar structure resolves
                    // to a positive span.
                    boolean wantHangar = !hangarDone[0] && hangarSpan(level, center) > 0;
                    ProductionSubtype sub = wantHangar ? null
                            : SkyIsletWorks.pick(center, i * 8 + j);
                    // The hangar islet is sized to the structure it carries.
                    int bigR = wantHangar
                            ? hangarIslandRadius(level, center, com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLAND_RADIUS.get())
                            : SkyIsletWorks.radiusFor(sub,
                                com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLAND_RADIUS.get())
                                + com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLAND_SPARE.get();
                    // Center distance of this island from the islet. With islet 6, gap 8 and bigR
                    // 12, the first is at 26.
                    double bd = reachOut + gap + bigR;
                    // The far edge of this island becomes the start for the next. After 26 it is
                    // 38, so the next center is at 38 + 8 + 12 = 58.
                    reachOut = bd + bigR;
                    BlockPos big = new BlockPos(
                            islet.m_123341_() + (int) Math.round((dirs[i][0] / norm) * bd),
                            surfaceY,
                            islet.m_123343_() + (int) Math.round((dirs[i][1] / norm) * bd));
                    SkyIsland.raise(level, big, bigR, com.example.villagerecruits.config.VRConfig.COMMON.SKY_ISLAND_DEPTH.get());
                    // faces the islet behind it
                    Direction entrance = SkyStructurePlacer.facingToward(big, islet);
                    if (wantHangar) {
                        int rot = placeHangar(level, center, big, entrance);
                        // A failed hangar leaves hangarDone false, so the next island retries it.
                        if (rot >= 0) hangarDone[0] = true;
                        // A failed placement is recorded as a bare island with a null subtype and
                        // rotation 0.
                        made.add(new Islet(big.m_7949_(),
                                rot < 0 ? null
                                        : com.example.villagerecruits.structures.production.ProductionSubtype.TANK_FACTORY.metaSubtype(),
                                islet.m_7949_(), Math.max(rot, 0)));
                    } else {
                        int rot = SkyIsletWorks.place(level, big, sub, entrance);
                        made.add(new Islet(big.m_7949_(), rot >= 0 && sub != null ? sub.metaSubtype() : null,
                                islet.m_7949_(), Math.max(rot, 0)));
                    }
                    // The first span argument of 0 builds the bridge right from the islet. Only
                    // the end near a placed hangar is held back, by half its span and at least 1.
                    span(level, islet, big, surfaceY, 0,
                            // Stop the bridge short of a built hangar instead of running it over the structure.
                            wantHangar && hangarDone[0] ? Math.max(1, hangarSpan(level, center) / 2) : 0);
                }
            }
        }

        // No hangar placed on an industry island: put it beside the main island instead.
        if (!hangarDone[0]) {
            // Null when no hangar structure resolves. Then no hangar is placed at all.
            BlockPos at = fallbackHangarSpot(level, center);
            int rot = at == null ? -1 : placeHangar(level, center, at, SkyStructurePlacer.facingToward(at, center));
            if (rot >= 0) {
                hangarDone[0] = true;
                made.add(new Islet(at, com.example.villagerecruits.structures.production.ProductionSubtype.TANK_FACTORY.metaSubtype(), center.m_7949_(), rot));
            }
        }

        // Recorded even when empty, so later calls for this center return 0 and never rebuild.
        ISLETS.put(key, made);
        SkyWorks.reset();
        SkySaveData.markDirty(level);
        if (!made.isEmpty()) {
            LOGGER.info("[sky] laid {} bridge(s) from the island at {}", made.size(), center.m_123344_());
        }
        return made.size();
    }

    /** Walk a deck + rail strip between two surface points. {@code skip} leaves the stretch within
     *  that many blocks of the start unbuilt. */
    private static void span(ServerLevel level, BlockPos from, BlockPos to, int surfaceY, int skip) {
        span(level, from, to, surfaceY, skip, 0);
    }

    /** As above, and {@code skipTo} also leaves the stretch within that many blocks of the end unbuilt. */
    private static void span(ServerLevel level, BlockPos from, BlockPos to, int surfaceY, int skip, int skipTo) {
        // A negative width is treated as 0, giving one column. A half of 2 gives five columns.
        int half = Math.max(0, com.example.villagerecruits.config.VRConfig.COMMON.SKY_BRIDGE_WIDTH.get());
        int y = surfaceY;
        double dx = to.m_123341_() - from.m_123341_();
        double dz = to.m_123343_() - from.m_123343_();
        // Steps on the longer axis, so consecutive points never skip a block.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dz)));
        // Also guards the division by len when both ends share a column.
        if (steps <= 0) return;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Unit vector across the bridge. Its offsets w run from -half to half.
        double px = -dz / len, pz = dx / len; // perpendicular (for the width)

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int s = 0; s <= steps; s++) {
            double t = s / (double) steps;
            double cx = from.m_123341_() + dx * t, cz = from.m_123343_() + dz * t;
            // Both skips measure the larger axis distance, matching how steps are counted.
            if (skip > 0 && Math.max(
                    Math.abs(cx - from.m_123341_()),
                    Math.abs(cz - from.m_123343_())) <= skip) continue;
            if (skipTo > 0 && Math.max(
                    Math.abs(cx - to.m_123341_()),
                    Math.abs(cz - to.m_123343_())) <= skipTo) continue;
            for (int w = -half; w <= half; w++) {
                int bx = (int) Math.round(cx + px * w);
                int bz = (int) Math.round(cz + pz * w);
                // Deck where the void is, PATH where the bridge lands back on solid ground -
                // so the two edges of the island read as one road rather than a deck that
                // stops dead at the seawall.
                p.m_122178_(bx, y, bz);
                BlockState at = level.m_8055_(p);
                if (at.m_60795_()) {
                    level.m_7731_(p, DECK, 3);
                    // A low rail along the outer edge, so a walking pop (and a player) doesn't
                    // simply step off into the void. Only where there's a `half` outer column.
                    if (half > 0 && Math.abs(w) == half) {
                        // The rail is placed one block above the deck and only where that spot
                        // passes the same check as the deck.
                        p.m_122178_(bx, y + 1, bz);
                        if (level.m_8055_(p).m_60795_()) level.m_7731_(p, RAIL, 3);
                    }
                } else if (isGround(at)) {
                    level.m_7731_(p, PATH, 3);
                }
            }
        }
    }

    private static final BlockState DECK = net.minecraft.world.level.block.Blocks.f_50705_.m_49966_();
    private static final BlockState RAIL = net.minecraft.world.level.block.Blocks.f_50132_.m_49966_();
    private static final BlockState PATH = net.minecraft.world.level.block.Blocks.f_152481_.m_49966_();

    private static boolean isGround(BlockState st) {
        return st.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)
            || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50493_)
            || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50546_);
    }

    /**
     * The widest side of the configured {@code sky.hangarStructure}, or {@code -1}
     * when none is configured or it cannot be resolved.
     */
    public static int hangarSpan(ServerLevel level, BlockPos center) {
        String key = com.example.villagerecruits.config.VRConfig.COMMON.SKY_HANGAR_STRUCTURE.get();
        // A blank key means no hangar, signalled by -1.
        if (key == null || key.isBlank()) return -1;
        // Any failure while resolving is reported as -1, so callers treat it as no hangar.
        try {
            var chosen = com.example.villagerecruits.structures.workers.WorkerStructureProvider
                    .resolveKey(level, center, key.trim());
            if (chosen == null) return -1;
            return Math.max(chosen.nbt.m_128451_("width"), chosen.nbt.m_128451_("depth"));
        } catch (Throwable t) { return -1; }
    }

    /** The RADIUS an outer islet carrying the hangar needs to stay under it. */
    private static int hangarIslandRadius(ServerLevel level, BlockPos center, int min) {
        int span = hangarSpan(level, center);
        // A span of 0 or less falls back to the plain minimum radius.
        if (span <= 0) return min;
        return SkyIsletWorks.radiusForSide(span, min) + com.example.villagerecruits.config.VRConfig.COMMON.SKY_INDUSTRY_ISLAND_SPARE.get();
    }

    /**
     * Build the sky hangar from the {@code sky.hangarStructure} key. Empty key = none.
     *
     * Returns the rotation it was BUILT at, or -1 when nothing was placed.
     */
    private static int placeHangar(ServerLevel level, BlockPos center, BlockPos at, Direction entrance) {
        String key = com.example.villagerecruits.config.VRConfig.COMMON.SKY_HANGAR_STRUCTURE.get();
        // Returns -1 for a blank key or a null spot. That -1 is the contract hangarDone relies on.
        if (key == null || key.isBlank() || at == null) return -1;
        try {
            var chosen = com.example.villagerecruits.structures.workers.WorkerStructureProvider
                    .resolveKey(level, center, key.trim());
            if (chosen == null) {
                LOGGER.warn("[sky] sky.hangarStructure '{}' could not be resolved - this island gets no works crew", key);
                return -1;
            }
            SkyStructurePlacer.Placed placed = SkyStructurePlacer.place(level, at, chosen.nbt, key.trim(), entrance,
                    com.example.villagerecruits.config.VRConfig.COMMON.SKY_HANGAR_FLOOR_Y.get());
            if (placed == null) return -1;
            LOGGER.info("[sky] built the sky hangar from {} at {}, entrance facing {}",
                    key, at.m_123344_(), entrance == null ? "south (unrotated)" : entrance.m_122433_());
            // Rotation the placer chose. Callers store it with the islet.
            return placed.rotation;
        } catch (Throwable t) {
            // A failed hangar must never take the island build down with it.
            LOGGER.warn("[sky] sky.hangarStructure '{}' failed to place ({})", key, t.toString());
            return -1;
        }
    }

    /**
     * A spot for the hangar beside the main island, offset diagonally from its center
     * far enough to clear it; {@code null} when there is no hangar to place.
     */
    private static BlockPos fallbackHangarSpot(ServerLevel level, BlockPos center) {
        int span = hangarSpan(level, center);
        if (span <= 0) return null;
        // For span 20, off is 7 + 10 + 4 = 21, applied as -21 on x and +21 on z.
        int off = 7 + span / 2 + 4;
        return center.m_7918_(-off, 0, off);
    }

    private static long seedFor(BlockPos center) {
        // Deterministic per center, so repeated builds of the same center shuffle the same way.
        return center.m_123341_() * 7919L + center.m_123343_() * 104729L + 31L;
    }

    /**
     * Suggested patrol routes out to every islet: {@code [home, islet]} pairs.
     */
    public static List<List<BlockPos>> patrolRoutes(BlockPos center) {
        List<List<BlockPos>> out = new ArrayList<>();
        // One two-point route per islet, starting from the center passed in. Null islets or
        // positions are skipped.
        for (Islet islet : isletsOf(center)) if (islet != null && islet.pos != null) out.add(List.of(center, islet.pos));
        return out;
    }
}
