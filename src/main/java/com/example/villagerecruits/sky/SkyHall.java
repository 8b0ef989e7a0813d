package com.example.villagerecruits.sky;

import com.example.villagerecruits.ModBlocks;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.TowerFootprintSaveData;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * The hall of a sky village.
 *
 * <p>One axis-aligned square chamber with the recruits block at its centre,
 * beds (population), a villager spawner, chests (the starting stock) and a
 * railed roof deck. A structure configured as {@code sky.hallStructure}
 * replaces the generated chamber when it can be placed.</p>
 */
public final class SkyHall {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Chamber dimensions. */
    public static final int HALF = 7;       // half width: 15 x 15 including the walls
    /**
     * With HALF 7 the offsets run from -7 to 7, so the box is 15 blocks a side and the walls stand
     * on the ring at 7. WALL 5 puts the deck at base Y + 6 and its rails at base Y + 7.
     */
    public static final int WALL = 5;       // interior standing height

    private SkyHall() {
    }

    private static final BlockState FLOOR = Blocks.f_50222_.m_49966_(); // stone bricks
    private static final BlockState WALL_B = Blocks.f_50222_.m_49966_();
    private static final BlockState TRIM = Blocks.f_50225_.m_49966_();
    private static final BlockState LAMP = Blocks.f_50681_.m_49966_();
    private static final BlockState DECK = Blocks.f_50705_.m_49966_();
    private static final BlockState RAIL = Blocks.f_50132_.m_49966_();

    /** Everything a settlement placer needs to know about where the hall stood. */
    public static final class Built {
        /**
         * half is the distance from center to the edge: 7 for the generated chamber, or max(w, d)
         * / 2 for a structure.
         */
        public final BlockPos center;
        public final int half;
        Built(BlockPos center, int half) { this.center = center; this.half = half; }
    }

    /**
     * Returns null only when the recruits block is not registered. The lookup runs before either
     * path, so the configured structure is never tried without it.
     */
    public static Built build(ServerLevel level, BlockPos base) {
        Block recruitBlock = ForgeRegistries.BLOCKS.getValue(
                ResourceLocation.fromNamespaceAndPath("recruits", "recruit_block"));
        if (recruitBlock == null) {
            // Without this block no sky village can be founded.
            LOGGER.error("[sky] recruits:recruit_block is not registered - cannot found a sky village without it");
            return null;
        }

        // A hall from the configured structure replaces the generated chamber;
        // the generated box is the fallback whenever the key is unset or the
        // structure cannot be placed.
        Built custom = buildFromStructure(level, base);
        if (custom != null) {
            return custom;
        }

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        // Floor.
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                mp.m_122178_(base.m_123341_() + dx, base.m_123342_(), base.m_123343_() + dz);
                level.m_7731_(mp, FLOOR, 3);
            }
        }
        // Walls and a clear interior, with an arched entry in the middle of
        // each wall.
        for (int dy = 1; dy <= WALL; dy++) {
            for (int dx = -HALF; dx <= HALF; dx++) {
                for (int dz = -HALF; dz <= HALF; dz++) {
                    boolean edge = Math.abs(dx) == HALF || Math.abs(dz) == HALF;
                    if (!edge) continue;
                    // Each wall gets a 3-wide (offset within 1), 2-high opening. Corners can never
                    // fall in an opening, since both offsets are 7 there.
                    boolean archX = Math.abs(dz) == HALF && Math.abs(dx) <= 1;
                    boolean archZ = Math.abs(dx) == HALF && Math.abs(dz) <= 1;
                    if ((archX || archZ) && dy <= 2) continue;
                    mp.m_122178_(base.m_123341_() + dx, base.m_123342_() + dy, base.m_123343_() + dz);
                    boolean corner = Math.abs(dx) == HALF && Math.abs(dz) == HALF;
                    level.m_7731_(mp, corner ? TRIM : WALL_B, 3);
                }
            }
        }

        // Roof deck: thin, open to the sky, with rails so nobody walks off it.
        int deckY = base.m_123342_() + WALL + 1;
        // The deck sits one above the top wall layer. Rails go only on its outer ring, one block
        // higher.
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                mp.m_122178_(base.m_123341_() + dx, deckY, base.m_123343_() + dz);
                level.m_7731_(mp, DECK, 3);
                if (Math.abs(dx) == HALF || Math.abs(dz) == HALF) {
                    mp.m_122178_(base.m_123341_() + dx, deckY + 1, base.m_123343_() + dz);
                    level.m_7731_(mp, RAIL, 3);
                }
            }
        }

        // The recruits block, in the centre of the floor.
        BlockPos center = base;
        // This overwrites the floor block at base, so center is in the floor layer, not standing
        // on it.
        level.m_7731_(center, recruitBlock.m_49966_(), 3);

        // Chests along the north wall: the starting stock.
        placeChests(level, base);
        // Beds along the east and west walls, heads toward the centre.
        placeBeds(level, base);
        // The population spawner, off to the side.
        level.m_7731_(base.m_7918_(-HALF + 4, 1, 3),
                ModBlocks.BASIC_VILLAGER_SPAWNER.get().m_49966_(), 3);

        // Stairs up to the deck so the roof is reachable without a pillar.
        stairsToDeck(level, base, deckY);

        // Light in the four corners.
        level.m_7731_(base.m_7918_(HALF - 1, WALL, HALF - 1), LAMP, 3);
        level.m_7731_(base.m_7918_(-HALF + 1, WALL, -HALF + 1), LAMP, 3);
        level.m_7731_(base.m_7918_(HALF - 1, WALL, -HALF + 1), LAMP, 3);
        level.m_7731_(base.m_7918_(-HALF + 1, WALL, HALF - 1), LAMP, 3);

        // Protect what we just built: the fixed 15x15 box above, deck and
        // rails included.
        recordFootprint(level, center, base.m_7918_(-HALF, 0, -HALF),
                new Vec3i(HALF * 2 + 1, WALL + 3, HALF * 2 + 1));

        // The footprint recorded above is 15 x 8 x 15, starting at base - 7. A height of 8 spans
        // the floor, five wall layers, the deck and its rails.
        return new Built(center, HALF);
    }

    /** Protection is a bonus, never a reason to lose the hall itself. */
    private static void recordFootprint(ServerLevel level, BlockPos center, BlockPos origin, Vec3i size) {
        // Any Throwable is caught, so a save-data failure only logs a warning and leaves the hall
        // built. The save data is touched before the footprint is recorded.
        try {
            TowerFootprintSaveData.get(level).m_77762_();
            TowerFootprint.record(level, center, origin, size);
        } catch (Throwable t) {
            LOGGER.warn("[sky] could not record the hall footprint at {}: {}", center.m_123344_(), t.toString());
        }
    }

    /**
     * Place the configured hall structure, sitting on {@code base}'s Y, and hand
     * back the recruits block it carries (the faction's spawn). Null when no
     * structure is configured or it will not place cleanly, so a broken authored
     * file degrades to the generated chamber instead of to no village at all.
     */
    private static Built buildFromStructure(ServerLevel level, BlockPos base) {
        String key = VRConfig.COMMON.SKY_HALL_STRUCTURE.get();
        // A null or blank key means no structure is configured.
        if (key == null || key.isBlank()) return null;
        try {
            WorkerStructureProvider.Chosen chosen =
                    WorkerStructureProvider.resolveKey(level, base, key.trim());
            if (chosen == null) {
                LOGGER.warn("[sky] sky.hallStructure '{}' could not be resolved - building the generated hall instead", key);
                return null;
            }

            // Refuse a hall with no way to mint a faction BEFORE laying a
            // single block of it.
            SkyHallCheck.Report rep = SkyHallCheck.inspect(chosen.nbt);
            if (rep.fatal()) {
                LOGGER.warn("[sky] sky.hallStructure '{}' has no recruits:recruit_block, so it could never"
                        + " mint a faction - building the generated hall instead. Run /vrtest key {} to see"
                        + " what is missing.", key, key);
                return null;
            }

            int w = chosen.nbt.m_128451_("width");
            int d = chosen.nbt.m_128451_("depth");
            // Centre the structure's footprint on base.
            int ox = base.m_123341_() - w / 2;
            int oz = base.m_123343_() - d / 2;

            ListTag blocks = chosen.nbt.m_128437_("blocks", 10);
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
            BlockPos center = null;
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.m_128728_(i);
                BlockState st;
                try {
                    st = NbtUtils.m_247651_(
                            level.m_246945_(Registries.f_256747_),
                            b.m_128469_("state"));
                } catch (Throwable t) {
                    continue; // a block that will not parse is skipped, not a reason to stop
                }
                // Air entries are skipped, so air in the structure never clears blocks already
                // standing there.
                if (st == null || st.m_60795_()) continue;
                // Structure y 0 lands on base's Y.
                mp.m_122178_(ox + b.m_128451_("x"), base.m_123342_() + b.m_128451_("y"), oz + b.m_128451_("z"));
                // Skip anything outside the build height.
                if (level.m_151570_(mp)) continue;
                level.m_7731_(mp, st, 3);

                // If the structure holds several recruits blocks, the last one placed becomes
                // center.
                if (st.m_60734_() == ForgeRegistries.BLOCKS.getValue(
                        ResourceLocation.fromNamespaceAndPath("recruits", "recruit_block"))) {
                    center = mp.m_7949_();
                }
            }
            // inspect only counted ids, so the recruits block can still fail to land here
            // (unparsable state or outside build height). The generated hall is then built at the
            // same base, over whatever was pasted.
            if (center == null) return null;

            LOGGER.info("[sky] built the hall from {} ({}x{}) - centre at {}", key, w, d, center.m_123344_());
            // Guard the whole authored footprint.
            recordFootprint(level, center, new BlockPos(ox, base.m_123342_(), oz),
                    new Vec3i(w, chosen.height, d));
            // For example, a 15 x 11 structure gives half 7.
            return new Built(center, Math.max(w, d) / 2);
        } catch (Throwable t) {
            LOGGER.warn("[sky] sky.hallStructure '{}' failed to place ({}) - building the generated hall instead", key, t.toString());
            return null;
        }
    }

    private static void stairsToDeck(ServerLevel level, BlockPos base, int deckY) {
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        // The stairs climb outside the east wall at dx 8, one column past the 15 x 15 box. Step i
        // sits at dz i and base Y + i, so step 6 is level with the deck at dz 6.
        int dx = HALF + 1;
        BlockState step = Blocks.f_50194_.m_49966_()
                .m_61124_(StairBlock.f_56841_, Direction.SOUTH);
        for (int i = 1; i <= 6; i++) {
            int dz = i;
            int y = base.m_123342_() + i;
            mp.m_122178_(base.m_123341_() + dx, y, base.m_123343_() + dz);
            level.m_7731_(mp, step, 3);
        }
        // Open the rail where the stairs reach the deck.
        mp.m_122178_(base.m_123341_() + HALF, deckY + 1, base.m_123343_() + HALF - 1);
        // The rail above deck edge (7, 6) is cleared only if it is still a rail, so nothing else
        // placed there is removed.
        if (level.m_8055_(mp).m_60713_(Blocks.f_50132_)) {
            level.m_7731_(mp, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    private static void placeBeds(ServerLevel level, BlockPos base) {
        // dz runs -5, -3, -1, 1, 3, 5, giving six rows per side and 12 beds in all. Feet are at x
        // ±6 against the wall, heads at ±5.
        for (int dz = -HALF + 2; dz <= HALF - 1; dz += 2) {
            for (int side = -1; side <= 1; side += 2) {
                BlockPos foot = base.m_7918_(side * (HALF - 1), 1, dz);
                BlockPos head = foot.m_121945_(side > 0 ? Direction.WEST : Direction.EAST);
                // The facing matches the foot-to-head direction, so the two halves form one bed.
                Direction dir = side > 0 ? Direction.WEST : Direction.EAST;
                BlockState bed = Blocks.f_50028_.m_49966_()
                        .m_61124_(BedBlock.f_54117_, dir);
                level.m_7731_(foot, bed.m_61124_(BedBlock.f_49440_,
                        BedPart.FOOT), 3);
                level.m_7731_(head, bed.m_61124_(BedBlock.f_49440_,
                        BedPart.HEAD), 3);
            }
        }
    }

    private static void placeChests(ServerLevel level, BlockPos base) {
        for (int dx = -HALF + 1; dx <= HALF - 1; dx++) {
            // Skipping offsets within 2 leaves 8 chests, at dx -6 to -3 and 3 to 6 along z -6.
            // This keeps a five-wide gap in front of the north opening.
            if (Math.abs(dx) <= 2) continue;
            level.m_7731_(base.m_7918_(dx, 1, -HALF + 1),
                    Blocks.f_50087_.m_49966_(), 3);
        }
    }
}
