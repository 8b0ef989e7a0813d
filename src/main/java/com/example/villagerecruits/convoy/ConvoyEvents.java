package com.example.villagerecruits.convoy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** What a line of convoy cargo is as items in the world. */
public final class ConvoyEvents {

    private ConvoyEvents() {}

    /**
     * One item of a cargo line: the equipment key's item, or a material family's plain block;
     * empty when the item is not registered.
     */
    public static ItemStack itemFor(ConvoyCargo.Line line) {
        if (line == null) return ItemStack.f_41583_;
        String id = !line.isMaterial() ? line.key : switch (line.family) {
            case WOOD -> "oak_log";
            case STONE -> "cobblestone";
            case SAND -> "sand";
            case WOOL -> "white_wool";
        };
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, 1);
    }
}
