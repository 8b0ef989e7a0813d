/*
 * Carries one contract-board button press from client to server as an action plus the noble's and
 * the contract's UUIDs, and hands all three, with the sender, to NobleContractEvents.onAction on
 * the server thread.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.contracts.NobleContractEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: a button of the contract board: accept an offer, ask for work, or collect a completed contract. */
public class C2SContractAction {

    /**
     * The wire form is the constant's ordinal, so reordering or inserting constants changes what
     * sent bytes mean.
     */
    public enum Action { ACCEPT, LOOK, COLLECT }

    private final Action action;
    private final UUID noble;
    private final UUID contract;

    public C2SContractAction(Action action, UUID noble, UUID contract) {
        this.action = action;
        this.noble = noble;
        this.contract = contract;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action.ordinal());
        buf.m_130077_(noble);
        buf.m_130077_(contract);
    }

    public static C2SContractAction decode(FriendlyByteBuf buf) {
        // Reads the action byte and both UUIDs in the order encode wrote them; a byte outside the
        // constants' range throws from the array index.
        return new C2SContractAction(Action.values()[buf.readByte()], buf.m_130259_(), buf.m_130259_());
    }

    public static void handle(C2SContractAction msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> NobleContractEvents.onAction(ctx.getSender(), msg.action, msg.noble, msg.contract));
        ctx.setPacketHandled(true);
    }
}
