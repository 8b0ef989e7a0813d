package com.example.villagerecruits.network;

import com.example.villagerecruits.client.wiki.WikiScreen;
import com.example.villagerecruits.namedex.NameDexPage;
import com.example.villagerecruits.wiki.WikiEntry;
import com.example.villagerecruits.wiki.WikiRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server to client: every wiki page, built-in and datapack, and whether to open the wiki now.
 *
 * <p>The client replaces its registry with the pages it receives.
 */
public class S2CWikiData
{
    private final List<WikiEntry> entries;
    private final boolean open;

    public S2CWikiData(List<WikiEntry> entries, boolean open)
    {
        this.entries = entries;
        this.open = open;
    }

    /** Sends the whole registry to one player; {@code open} opens the wiki on arrival. */
    public static void send(ServerPlayer player, boolean open)
    {
        List<WikiEntry> entries = WikiRegistry.all();
        entries.add(NameDexPage.forPlayer(player));
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CWikiData(entries, open));
    }

    public void encode(FriendlyByteBuf buf)
    {
        buf.writeBoolean(open);
        buf.m_130130_(entries.size());
        for (WikiEntry e : entries) e.write(buf);
    }

    public static S2CWikiData decode(FriendlyByteBuf buf)
    {
        boolean open = buf.readBoolean();
        int n = buf.m_130242_();
        List<WikiEntry> entries = new ArrayList<>();
        for (int i = 0; i < n; i++) entries.add(WikiEntry.read(buf));
        return new S2CWikiData(entries, open);
    }

    public static void handle(S2CWikiData msg, Supplier<NetworkEvent.Context> ctxSup)
    {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            WikiRegistry.clear();
            for (WikiEntry e : msg.entries) WikiRegistry.put(e);
            if (msg.open) WikiScreen.openNow();
        });
        ctx.setPacketHandled(true);
    }
}
