package com.example.villagerecruits.network;

import com.example.villagerecruits.technology.datapack.InGameTechPack;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A player saved a technology from the editor GUI. The client sends the requested id and the
 * tech definition JSON; the server sanitizes the id, parses the JSON and writes the file.
 *
 * The packet could be crafted, so the permission, the id and the JSON are all checked server
 * side before the file lands in the pack.
 */
public class C2SSaveTech {

    /**
     * Shared ceiling for the JSON string. Encode writes with it and decode reads with it, so a
     * longer string is refused while it is being read.
     */
    private static final int MAX_JSON = 65536;

    private final String id;
    private final String json;

    public C2SSaveTech(String id, String json) {
        this.id = id;
        this.json = json;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(id);
        buf.m_130072_(json, MAX_JSON);
    }

    public static C2SSaveTech decode(FriendlyByteBuf buf) {
        return new C2SSaveTech(buf.m_130277_(), buf.m_130136_(MAX_JSON));
    }

    public static void handle(C2SSaveTech msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The permission check, the file write and the replies all run in this queued task, not on
        // the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) {
                return;
            }
            // The packet is the trust boundary and could be sent by anyone.
            if (!sp.m_20310_(2)) {
                C2SSaveFaction.reply(sp, false,
                        List.of("You need permission level 2 to save a technology."));
                return;
            }

            String id = InGameTechPack.sanitize(msg.id);
            // For a refused id, refusal() may give a specific reason. Otherwise the raw requested
            // id is echoed back.
            if (id == null) {
                String why = InGameTechPack.refusal(msg.id);
                deny(sp, why == null ? "'" + msg.id + "' is not a usable id." : why);
                return;
            }

            // Parse before writing, so invalid data never reaches the save.
            JsonObject json = InGameTechPack.parseJson(msg.json);
            if (json == null) {
                deny(sp, "The technology data was not valid JSON.");
                return;
            }

            try {
                // save() may throw IllegalArgumentException for a bad definition. That catch must
                // stay ahead of the general Exception catch, which reports write failures.
                List<String> warnings = InGameTechPack.save(sp.m_20194_(), id, json);

                List<String> out = new ArrayList<>();
                out.add("Saved technology '" + id + "'");
                out.add(InGameTechPack.displayPath(id));
                // Uses the sanitized id, so the suggested command names the file that was actually
                // written.
                out.add("It is in the research screen now. Research it with /vrtech grant " + id + " 1.");
                out.addAll(warnings);
                C2SSaveFaction.reply(sp, true, out);

                // Send the editor data back so the editor list learns about the new tech.
                VRNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        S2CTechEditorData.build(sp.m_20194_(), false));
            } catch (IllegalArgumentException e) {
                deny(sp, "Not a valid technology: " + e.getMessage());
            } catch (Exception e) {
                deny(sp, "Could not write the file: " + e.getMessage());
            }
        });
        // Marked handled at once, while the queued work runs later.
        ctx.setPacketHandled(true);
    }

    private static void deny(ServerPlayer sp, String message) {
        C2SSaveFaction.reply(sp, false, List.of(message));
    }
}
