package com.example.villagerecruits.network;

import com.example.villagerecruits.technology.datapack.InGameTechPack;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A player deleted a technology from the editor GUI. The server removes its file from the
 * in-game pack and sends the editor data back, so the list drops it.
 *
 * As with saving, the permission and the id are checked server side.
 */
public class C2SDeleteTech {

    private final String id;

    public C2SDeleteTech(String id) {
        this.id = id;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(id);
    }

    public static C2SDeleteTech decode(FriendlyByteBuf buf) {
        return new C2SDeleteTech(buf.m_130277_());
    }

    public static void handle(C2SDeleteTech msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null || !sp.m_20310_(2)) {
                return;
            }
            // Only a valid id names a file inside the pack.
            String id = InGameTechPack.sanitize(msg.id);
            if (id == null) {
                return;
            }

            try {
                InGameTechPack.delete(sp.m_20194_(), id);
            } catch (Exception e) {
                sp.m_213846_(Component.m_237113_("Could not delete the technology '" + id + "': " + e.getMessage()));
            }

            // Send the editor data back so the editor list forgets the deleted tech.
            VRNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    S2CTechEditorData.build(sp.m_20194_(), false));
        });
        ctx.setPacketHandled(true);
    }
}
