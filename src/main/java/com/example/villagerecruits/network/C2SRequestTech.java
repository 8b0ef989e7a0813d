/*
 * Asks the server for the faction's research data and carries no fields. handle queues its work on
 * the server thread and, when there is a sender, replies through S2CTechData.send.
 */
package com.example.villagerecruits.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C→S: the research screen asks for its faction's research; the answer is {@link S2CTechData}. */
public class C2SRequestTech {

    public C2SRequestTech() {}

    public void encode(FriendlyByteBuf buf) {}

    public static C2SRequestTech decode(FriendlyByteBuf buf) {
        return new C2SRequestTech();
    }

    public static void handle(C2SRequestTech msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null) S2CTechData.send(sp);
        });
        // The packet is marked handled at once; the reply is sent later from the queued work.
        ctx.setPacketHandled(true);
    }
}
