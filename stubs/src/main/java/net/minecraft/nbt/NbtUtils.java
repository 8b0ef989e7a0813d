// Stand-in for Minecraft 1.20.1's NbtUtils: reads a block state from its NBT form.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** NBT helpers. */
public final class NbtUtils {
    private NbtUtils() {}

    /** readBlockState: {@code {Name, Properties}}; an unknown block reads as air, unknown properties are skipped. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128441_("Name")) return Blocks.f_50016_.m_49966_();
        // A name that gives no id reads as air here; the game builds the id with the
        // ResourceLocation constructor, which throws on a name with invalid characters.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : blocks.byId(id).orElse(null);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Property<?> p : state.m_61147_()) {
            if (props.m_128441_(p.toString())) state = with(state, p, props.m_128461_(p.toString()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String name) {
        for (T v : p.m_6908_()) {
            String s = v instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(v);
            if (s.equals(name)) return state.m_61124_(p, v);
        }
        return state;
    }

    /** writeBlockPos: {X, Y, Z} */
    public static CompoundTag m_129224_(net.minecraft.core.BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }

    /** readBlockPos */
    public static net.minecraft.core.BlockPos m_129239_(CompoundTag t) {
        return new net.minecraft.core.BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
    }
}
