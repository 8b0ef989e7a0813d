/*
 * Carries one block position from client to server and decodes it in the same order it was
 * written. On the server thread, the handler asks LeaderInteractionManager whether that position
 * is a village of the sender's faction. If it is, the handler moves the sender on top of it and
 * reports the result in chat.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.diplomacy.LeaderInteractionManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C→S: from the world map, moves the player to the village of his faction at a centre. */
public class C2SCommandTeleport {

    private final BlockPos center;

    public C2SCommandTeleport(BlockPos center) {
        this.center = center;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(center);
    }

    public static C2SCommandTeleport decode(FriendlyByteBuf buf) {
        return new C2SCommandTeleport(buf.m_130135_());
    }

    public static void handle(C2SCommandTeleport msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The check and the move run later on the server thread, while the packet is marked
        // handled at once.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            if (!LeaderInteractionManager.isOwnVillage(sp, msg.center)) {
                sp.m_213846_(Component.m_237113_("That is not a village of your faction."));
                return;
            }
            // Adding 0.5 on x and z puts the player in the middle of the block, and adding 1 on y
            // puts him on top of it; for example, centre (10, 64, -3) gives (10.5, 65, -2.5).
            sp.m_6021_(msg.center.m_123341_() + 0.5, msg.center.m_123342_() + 1, msg.center.m_123343_() + 0.5);
            sp.m_213846_(Component.m_237113_("Teleported to the village at " + msg.center.m_123344_() + "."));
        });
        ctx.setPacketHandled(true);
    }
}
