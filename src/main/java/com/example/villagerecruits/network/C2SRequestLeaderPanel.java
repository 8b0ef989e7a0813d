package com.example.villagerecruits.network;

import com.example.villagerecruits.diplomacy.LeaderInteractionManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C→S: the leader panel of the village of the player's faction at a centre; the answer is S2CLeaderPanelData. */
public class C2SRequestLeaderPanel {

    private final BlockPos center;

    private C2SRequestLeaderPanel(BlockPos center) {
        this.center = center;
    }

    /** Asked from the world map, for the village at {@code center}. */
    public static C2SRequestLeaderPanel fromMap(BlockPos center) {
        return new C2SRequestLeaderPanel(center);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(center);
    }

    public static C2SRequestLeaderPanel decode(FriendlyByteBuf buf) {
        return new C2SRequestLeaderPanel(buf.m_130135_());
    }

    public static void handle(C2SRequestLeaderPanel msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null) LeaderInteractionManager.openAt(sp, msg.center);
        });
        ctx.setPacketHandled(true);
    }
}
