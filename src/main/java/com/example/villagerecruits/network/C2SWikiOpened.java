package com.example.villagerecruits.network;

import com.example.villagerecruits.wiki.WikiReminder;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the player opened the wiki, so the reminder stops for good. */
public class C2SWikiOpened
{
    public void encode(FriendlyByteBuf buf) {}

    public static C2SWikiOpened decode(FriendlyByteBuf buf) { return new C2SWikiOpened(); }

    public static void handle(C2SWikiOpened msg, Supplier<NetworkEvent.Context> ctxSup)
    {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> WikiReminder.markOpened(ctx.getSender()));
        ctx.setPacketHandled(true);
    }
}
