// Stand-in for Minecraft 1.20.1's BarrelBlockEntity: the 27 slots of a barrel.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Arrays;

/** A barrel's contents. */
public class BarrelBlockEntity extends BlockEntity implements Container {
    /** BARREL */
    public static final BlockEntityType<BarrelBlockEntity> TYPE = new BlockEntityType<>();

    private final ItemStack[] items = new ItemStack[27];

    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    /**
     * Stores the stack as given, while vanilla's setItem first unpacks any loot table and trims
     * the count to the stack limit.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
}
