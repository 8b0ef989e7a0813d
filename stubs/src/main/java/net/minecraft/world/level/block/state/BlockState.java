// Stand-in for Minecraft 1.20.1's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A block state; a block without properties has exactly one. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    // ---- properties: a block that declares some has one state per set of values

    /** This state's property values. */
    private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
    /** The block's default state, which keeps the block's other states by their values. */
    private BlockState owner = this;
    private Map<Map<Property<?>, Comparable<?>>, BlockState> others;

    private BlockState(BlockState owner, Map<Property<?>, Comparable<?>> values) {
        this.block = owner.block;
        this.owner = owner;
        this.values.putAll(values);
    }

    /**
     * Gives the default state a property holding {@code value}: the stand-in for the game's
     * createBlockStateDefinition and registerDefaultState, called from a block's constructor.
     */
    public <T extends Comparable<T>> void declare(Property<T> property, T value) { values.put(property, value); }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) v;
    }

    /** setValue: the state of this block with one value changed; the same object for the same values. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> have = values.get(property);
        if (have == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (have.equals(value)) return this;
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> want = new LinkedHashMap<>(values);
        want.put(property, value);
        if (want.equals(owner.values)) return owner;
        if (owner.others == null) owner.others = new HashMap<>();
        return owner.others.computeIfAbsent(want, w -> new BlockState(owner, w));
    }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** is(Block) */
    public boolean m_60713_(Block b) { return block == b; }

    /** isAir */
    public boolean m_60795_() { return block == net.minecraft.world.level.block.Blocks.f_50016_ || block.properties.isAir; }

    // ---- what a block is made of: the stand-in reads it from the block's id, as vanilla's block properties set it

    /** Blocks with no collision: plants, torches, snow layers. */
    private static final java.util.Set<String> NO_COLLISION = java.util.Set.of("grass", "fern", "tall_grass", "large_fern",
            "dead_bush", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "pink_petals", "pitcher_plant", "sunflower", "lilac", "rose_bush", "peony", "brown_mushroom", "red_mushroom",
            "sugar_cane", "vine", "snow", "torch", "sweet_berry_bush", "oak_sapling", "bamboo_sapling", "moss_carpet");
    /** Blocks a placement may write over (vanilla's canBeReplaced). */
    private static final java.util.Set<String> REPLACEABLE = java.util.Set.of("air", "water", "lava", "grass", "fern",
            "tall_grass", "large_fern", "dead_bush", "vine", "snow", "fire", "soul_fire");

    private String idPath() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? "" : id.m_135815_();
    }

    /** getFluidState */
    public net.minecraft.world.level.material.FluidState m_60819_() {
        String p = idPath();
        return p.equals("water") ? net.minecraft.world.level.material.FluidState.WATER
                : p.equals("lava") ? net.minecraft.world.level.material.FluidState.LAVA
                : net.minecraft.world.level.material.FluidState.EMPTY;
    }

    /** canBeReplaced */
    public boolean m_247087_() { return REPLACEABLE.contains(idPath()); }

    /** hasBlockEntity */
    public boolean m_155947_() { return block instanceof net.minecraft.world.level.block.EntityBlock; }

    /** getCollisionShape(level, pos) */
    public net.minecraft.world.phys.shapes.VoxelShape m_60812_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return m_60795_() || !m_60819_().m_76178_() || NO_COLLISION.contains(idPath())
                ? net.minecraft.world.phys.shapes.Shapes.m_83040_() : net.minecraft.world.phys.shapes.Shapes.m_83144_();
    }

    /** isCollisionShapeFullBlock */
    public boolean m_60838_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return !m_60812_(level, pos).m_83281_() && !(block instanceof net.minecraft.world.level.block.StairBlock)
                && !(block instanceof net.minecraft.world.level.block.FenceBlock);
    }

    /** isFaceSturdy(level, pos, face) */
    public boolean m_60783_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return !m_60812_(level, pos).m_83281_();
    }

    /** is(TagKey) */
    public boolean m_204336_(net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag) {
        return tag.contains(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block));
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** The properties this state holds (getProperties). */
    public java.util.Collection<Property<?>> m_61147_() { return values.keySet(); }

    @Override public String toString() {
        String id = String.valueOf(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block));
        if (values.isEmpty()) return id;
        StringBuilder sb = new StringBuilder(id).append('[');
        values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p).append('=').append(v));
        return sb.append(']').toString();
    }

    /** rotate(Rotation): the block's own rotate. */
    public BlockState m_60717_(net.minecraft.world.level.block.Rotation rotation) { return block.m_6843_(this, rotation); }
}
