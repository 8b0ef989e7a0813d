package com.example.villagerecruits.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The answer to an editor save: whether it was written and the lines to show. The editors'
 * review step waits for it.
 */
public class C2SSaveFaction {

    private C2SSaveFaction() {}

    /** Sends the outcome of a save to that player's editor. */
    public static void reply(ServerPlayer player, boolean ok, List<String> lines) {
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Result(ok, lines));
    }

    // ---------------------------------------------------------------- the reply message

    /** Server → client: the save outcome, stored in {@link VRClientCache}. */
    public static class Result {

        private final boolean ok;
        private final List<String> lines;

        public Result(boolean ok, List<String> lines) {
            this.ok = ok;
            this.lines = lines;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(ok);
            buf.m_130130_(lines.size());
            for (String line : lines) {
                buf.m_130070_(line);
            }
        }

        public static Result decode(FriendlyByteBuf buf) {
            boolean ok = buf.readBoolean();
            int count = buf.m_130242_();
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                lines.add(buf.m_130277_());
            }
            return new Result(ok, lines);
        }

        public static void handle(Result msg, Supplier<NetworkEvent.Context> ctxSup) {
            NetworkEvent.Context ctx = ctxSup.get();
            ctx.enqueueWork(() -> {
                VRClientCache.saveOk = msg.ok;
                VRClientCache.saveMessages = msg.lines;
                VRClientCache.hasSaveResult = true;
            });
            ctx.setPacketHandled(true);
        }
    }
}
