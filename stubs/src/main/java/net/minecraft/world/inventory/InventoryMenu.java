// Stand-in for Minecraft 1.20.1's InventoryMenu: the player's own menu and its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;

/** The menu a player has when no other is open. */
public class InventoryMenu extends AbstractContainerMenu {
    /**
     * No menu slots are built over this grid; the game's menu adds them.
     */
    private final Container craftSlots = new SimpleContainer(4);

    /** getCraftSlots */
    public Container m_39730_() { return craftSlots; }
}
