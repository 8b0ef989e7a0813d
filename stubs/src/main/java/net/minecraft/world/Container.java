// Stand-in for Minecraft 1.20.1's net.minecraft.world.Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Something holding items in numbered slots. */
public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem: the stack in a slot (the live stack, not a copy). */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged: the contents changed. */
    void m_6596_();

    /** getMaxStackSize */
    default int m_6893_() { return 64; }
}
