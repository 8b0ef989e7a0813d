package com.example.villagerecruits.structures.workers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Counts bed-head blocks in .nbt blueprints.
 */
public final class StructureBedScanner {

    private StructureBedScanner() {}

    /**
     * With no origin, every bed head is counted, whatever already stands in the world.
     */
    public static int countBedsInNbt(ServerLevel level, CompoundTag nbt) {
        return countNewBeds(level, nbt, null, null);
    }

    /**
     * Returns the number of bed-head blocks in the blueprint.
     *
     * <p>With an {@code origin}, each bed head is mapped to its world position and
     * skipped when that position, in a loaded chunk, already holds a HOME point of
     * interest.
     *
     * @param origin pass {@code null} to count every bed head in the blueprint.
     * @param facing the structure's facing; {@code null} means SOUTH.
     */
    public static int countNewBeds(ServerLevel level, CompoundTag nbt,
                                   BlockPos origin, Direction facing) {
        // Tag type 9 is a list. A blueprint without a block list counts no beds.
        if (nbt == null || !nbt.m_128425_("blocks", 9)) return 0;
        int width = nbt.m_128451_("width");
        // Width is needed to mirror x into world space, so a blueprint without one counts nothing.
        if (width <= 0) return 0;
        if (facing == null) facing = Direction.SOUTH;

        Direction right = facing.m_122427_();
        HolderLookup.RegistryLookup<net.minecraft.world.level.block.Block> lookup =
            level.m_9598_().m_175515_(Registries.f_256747_).m_255303_();

        int beds = 0;
        ListTag blocks = nbt.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            BlockState state;
            // A block state that cannot be read is skipped rather than failing the whole count.
            try {
                state = NbtUtils.m_247651_(lookup, b.m_128469_("state"));
            } catch (Throwable ignored) {
                continue;
            }
            if (state == null) continue;
            if (!state.m_204336_(BlockTags.f_13038_)) continue;
            if (!state.m_61138_(BlockStateProperties.f_61391_)) continue;
            // Only the head half is counted, so each two-block bed counts once.
            if (state.m_61143_(BlockStateProperties.f_61391_) != BedPart.HEAD) continue;

            if (origin == null) {
                beds++;
                continue;
            }

            int relX = b.m_128451_("x");
            int relY = b.m_128451_("y");
            int relZ = b.m_128451_("z");
            // relZ steps along facing. relX is mirrored along right: with width 5, relX 1 lands 3
            // steps to the right.
            BlockPos wp = origin.m_5484_(facing, relZ).m_5484_(right, (width - 1) - relX).m_6630_(relY);
            // The shift by 4 gives chunk coordinates. A bed in an unloaded chunk is counted as new
            // rather than loading the chunk to check.
            if (level.m_7232_(wp.m_123341_() >> 4, wp.m_123343_() >> 4)) {
                try {
                    // A bed already standing here is a HOME point of interest, so it is not new.
                    if (level.m_8904_().m_217874_(PoiTypes.f_218060_, wp)) {
                        continue;
                    }
                } catch (Throwable ignored) {}
            }
            beds++;
        }
        return beds;
    }
}
