// Stand-in for Forge's PlayerContainerEvent: a player opening or closing a container's menu.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A player's container menu. */
public class PlayerContainerEvent extends PlayerEvent {
    private final AbstractContainerMenu container;

    public PlayerContainerEvent(Player player, AbstractContainerMenu container) { super(player); this.container = container; }

    public AbstractContainerMenu getContainer() { return container; }

    /** The player closed the menu. */
    public static class Close extends PlayerContainerEvent {
        public Close(Player player, AbstractContainerMenu container) { super(player, container); }
    }
}
