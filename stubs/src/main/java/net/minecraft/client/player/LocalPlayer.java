// Stand-in for Minecraft 1.20.1's LocalPlayer: the client's own player; its chat is printed.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The client-side player. */
public class LocalPlayer extends Player {
    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, String name) { super(level, name); }

    /** sendSystemMessage: shown in this client's chat. */
    @Override
    public void m_213846_(Component message) { net.minecraft.server.Main.out().println("[" + getScoreboardName() + "] " + message.getString()); }

    /** displayClientMessage(message, actionBar): shown in this client's chat. */
    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }

    /** The inventory the server keeps in step with this client; its own until the server sends one. */
    private net.minecraft.world.entity.player.Inventory synced;

    public void syncInventory(net.minecraft.world.entity.player.Inventory inventory) { synced = inventory; }

    @Override public net.minecraft.world.entity.player.Inventory m_150109_() { return synced != null ? synced : super.m_150109_(); }
}
