// Stand-in for Forge's PlayerContainerEvent: a player opening or closing a container's menu.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** A player's container menu. */
public class PlayerContainerEvent extends PlayerEvent {
    public PlayerContainerEvent(Player player) { super(player); }

    /** The player closed the menu. */
    public static class Close extends PlayerContainerEvent {
        public Close(Player player) { super(player); }
    }
}
