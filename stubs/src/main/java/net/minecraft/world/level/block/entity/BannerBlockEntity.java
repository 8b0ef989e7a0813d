// Stand-in for Minecraft 1.20.1's BannerBlockEntity: a banner's base colour and design.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A banner's design, kept as the banner stack it was taken from. */
public class BannerBlockEntity extends BlockEntity {
    /** BlockEntityType.BANNER */
    private static final BlockEntityType<BannerBlockEntity> TYPE = new BlockEntityType<>();

    private DyeColor baseColor;
    private ItemStack item = ItemStack.f_41583_;

    public BannerBlockEntity(BlockPos pos, BlockState state, DyeColor baseColor) {
        super(TYPE, pos, state);
        this.baseColor = baseColor;
    }

    /** fromItem: takes the design (patterns, name) of a banner stack, on a base colour. */
    public void m_58489_(ItemStack stack, DyeColor color) {
        this.baseColor = color;
        this.item = stack.m_41777_();
        if (!item.m_41619_()) item.m_41764_(1);
    }

    /** getItem: the banner as one item; empty when no design was taken from a stack. */
    public ItemStack m_155043_() { return item.m_41777_(); }
}
