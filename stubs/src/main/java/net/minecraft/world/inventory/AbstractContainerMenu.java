// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: the slots a player's open menu shows.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

/** A menu over one or more containers. */
public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
}
