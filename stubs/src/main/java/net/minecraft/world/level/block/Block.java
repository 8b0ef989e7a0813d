// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: a block type with its overridable hooks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block type; its one state is {@link #m_49966_()}. */
public class Block extends BlockBehaviour {
    private BlockState defaultState = new BlockState(this);

    /** stateDefinition: the properties createBlockStateDefinition declares, on the default state. */
    protected final net.minecraft.world.level.block.state.StateDefinition<Block, BlockState> f_49792_;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> b =
                new net.minecraft.world.level.block.state.StateDefinition.Builder<>(this);
        m_7926_(b);
        f_49792_ = b.build();
    }

    /** createBlockStateDefinition: declares the block's properties; none by default. */
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {}

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) { defaultState = state; }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    /** onPlace: the state was just set at pos. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {}

    /** tick: a scheduled tick came due. */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** setPlacedBy: a living entity placed it from an item. */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** onRemove: the state at pos is being replaced by newState. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {}

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 0.2F; }
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return false; }
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) { return false; }

    /** use: a player right-clicked the block; nothing by default. */
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---- loot: the stand-in for the block's loot table

    private String dropId;
    private int dropMin = 1, dropMax = 1;

    /** Sets what the block drops when mined: {@code min..max} of item {@code id}. Without it a block drops its own item. */
    public Block drops(String id, int min, int max) { dropId = id; dropMin = min; dropMax = max; return this; }

    /** getDrops(state, level, pos, blockEntity, breaker, tool): one roll of the block's loot. */
    public static java.util.List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos,
            net.minecraft.world.level.block.entity.BlockEntity blockEntity, net.minecraft.world.entity.Entity breaker, ItemStack tool) {
        Block b = state.m_60734_();
        net.minecraft.resources.ResourceLocation id = b.dropId != null ? new net.minecraft.resources.ResourceLocation(b.dropId)
                : net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(b);
        net.minecraft.world.item.Item item = id == null ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return java.util.List.of();
        return java.util.List.of(new ItemStack(item, b.dropMin + level.f_46441_.m_188503_(b.dropMax - b.dropMin + 1)));
    }

    @Override public String toString() { return "Block{" + net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this) + "}"; }

    // ---- placement, turning and outline

    /** box(x1, y1, z1, x2, y2, z2) in sixteenths: the stand-in knows only full and empty shapes. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.m_83144_(); }

    /** getShape: the outline. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }

    /** getStateForPlacement: the state a block item places. */
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return m_49966_(); }

    /** rotate / mirror */
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    /** getName: the block's id as text. */
    public net.minecraft.network.chat.MutableComponent m_49954_() {
        return net.minecraft.network.chat.Component.m_237113_(String.valueOf(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this)));
    }
}
