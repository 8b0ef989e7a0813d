// Stand-in for Forge's TickEvent: server and client ticks, start and end.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** A tick of some side. */
public class TickEvent extends Event {
    /** Start or end of the tick. */
    public enum Phase { START, END }

    public final Phase phase;
    /** The side that ticks. */
    public final net.minecraftforge.fml.LogicalSide side;

    public TickEvent(Phase phase) { this.phase = phase; side = this instanceof ClientTickEvent ? net.minecraftforge.fml.LogicalSide.CLIENT : net.minecraftforge.fml.LogicalSide.SERVER; }

    /** A server tick. */
    public static class ServerTickEvent extends TickEvent {
        /** Always the server's side. */
        public final net.minecraftforge.fml.LogicalSide side = net.minecraftforge.fml.LogicalSide.SERVER;

        public ServerTickEvent(Phase phase) { super(phase); }

        public net.minecraft.server.MinecraftServer getServer() { return net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer(); }
    }

    /** A client tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }
}
