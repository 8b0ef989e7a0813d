// Stand-in for Forge's NetworkEvent.Context: who sent a message, and the thread to run it on.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/** Network events; only the handler context is needed. */
public class NetworkEvent {
    /** A message's handling context. */
    public static class Context {
        private final ServerPlayer sender;
        private boolean handled;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The player who sent a client-to-server message; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work now: the stand-in handles messages on the game thread already. */
        public void enqueueWork(Runnable work) { work.run(); }

        public void setPacketHandled(boolean value) { handled = value; }
    }
}
