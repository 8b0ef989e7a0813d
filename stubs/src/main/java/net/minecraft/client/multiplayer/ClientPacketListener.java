// Stand-in for Minecraft 1.20.1's ClientPacketListener: the client's connection, present while joined.
package net.minecraft.client.multiplayer;

/** A client's connection to the server. */
public class ClientPacketListener {
    /** sendCommand: the current client's player runs the command (without its slash) on the server. */
    public void m_246623_(String command) {
        net.minecraft.server.level.ServerPlayer p = net.minecraft.client.Minecraft.m_91087_().serverPlayer();
        try {
            // Runs here directly; vanilla sends a packet.
            p.m_20194_().m_129892_().m_82094_().execute(command, p.m_20203_());
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            p.m_213846_(net.minecraft.network.chat.Component.m_237113_(e.getMessage()));
        }
    }
}
