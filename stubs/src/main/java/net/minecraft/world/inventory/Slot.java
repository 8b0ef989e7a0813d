// Stand-in for Minecraft 1.20.1's Slot: one slot of a menu, over a slot of a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** A menu slot. */
public class Slot {
    /** container */
    public final Container f_40218_;

    /**
     * No index or screen position is kept, unlike the game's Slot.
     */
    public Slot(Container container) { this.f_40218_ = container; }
}
