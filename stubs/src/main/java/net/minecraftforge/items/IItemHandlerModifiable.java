// Stand-in for Forge's IItemHandlerModifiable: an item container whose slots can be set.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Slots of items. */
public interface IItemHandlerModifiable {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
