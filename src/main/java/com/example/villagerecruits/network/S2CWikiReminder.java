/*
 * An empty server-to-client signal: send targets one player, encode writes nothing, decode builds
 * a fresh instance, and handle runs WikiReminderClient.show on the client's main thread.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.client.wiki.WikiReminderClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Server to client: show the wiki reminder in chat. */
public class S2CWikiReminder
{
    public static void send(ServerPlayer player)
    {
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CWikiReminder());
    }

    /**
     * No payload: the message's arrival is the whole signal.
     */
    public void encode(FriendlyByteBuf buf) {}

    public static S2CWikiReminder decode(FriendlyByteBuf buf) { return new S2CWikiReminder(); }

    public static void handle(S2CWikiReminder msg, Supplier<NetworkEvent.Context> ctxSup)
    {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(WikiReminderClient::show);
        ctx.setPacketHandled(true);
    }
}
