// Stand-in for Minecraft 1.20.1's ServerPlayer: a player on the stand-in server; what it is sent is printed.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A player on the server. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** sendSystemMessage: shown in the player's chat, printed with the player's name. */
    @Override
    public void m_213846_(Component message) { server.print(getScoreboardName(), message); }

    /** getServer / serverLevel */
    public MinecraftServer m_20194_() { return server; }
    public ServerLevel m_284548_() { return (ServerLevel) level; }

    /** hasPermissions(level) */
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, server, permissionLevel, getScoreboardName()); }

    /** openItemGui: a written book opens on the player's client. */
    public void m_6986_(ItemStack stack, InteractionHand hand) { server.openBook(this, stack); }
}
