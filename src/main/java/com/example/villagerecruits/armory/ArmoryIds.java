package com.example.villagerecruits.armory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The ids the Armory files gear under: an item's registry id ({@code minecraft:iron_sword}),
 * which a pin may follow with an NBT part ({@code {...}}) that {@link #baseId} drops.
 */
public final class ArmoryIds {

    private ArmoryIds() {}

    /** The registry id of the stack's item; empty for an empty stack. */
    public static String idOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.toString();
    }

    /** The plain item id: the id without any NBT part. */
    public static String baseId(String id) {
        if (id == null) return "";
        int brace = id.indexOf('{');
        return (brace < 0 ? id : id.substring(0, brace)).trim();
    }

    /** One of the item the id names; {@link ItemStack#f_41583_} when it names no registered item. */
    public static ItemStack build(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(baseId(id));
        Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }
}
