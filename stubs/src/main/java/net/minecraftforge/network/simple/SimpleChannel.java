// Stand-in for Forge's SimpleChannel: each message goes through encode, bytes, decode and handle, in one process.
package net.minecraftforge.network.simple;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A channel of indexed message types between each client and the server. */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byClass = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        Codec<M> c = new Codec<>(index, encoder, decoder, handler);
        byClass.put(type, c);
        byIndex.put(index, c);
    }

    /** From the current client to the server, as its player. */
    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.serverPlayer() == null) return;
        deliver(message, mc.serverPlayer()).run();
    }

    /** From the server to each target player's client, handled on that client's next tick or line; a player with no client gets nothing. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players()) {
            Minecraft client = Minecraft.clientOf(p);
            if (client == null) continue;
            client.tell(deliver(message, null));
        }
    }

    /** Encodes the message now; the returned work decodes and handles it. */
    @SuppressWarnings("unchecked")
    private <M> Runnable deliver(M message, ServerPlayer sender) {
        Codec<M> c = (Codec<M>) byClass.get(message.getClass());
        if (c == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(c.index());
        c.encoder().accept(message, buf);
        return () -> {
            Codec<M> d = (Codec<M>) byIndex.get(buf.m_130242_());
            M decoded = d.decoder().apply(buf);
            NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
            d.handler().accept(decoded, () -> ctx);
        };
    }
}
