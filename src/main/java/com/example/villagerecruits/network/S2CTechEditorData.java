/*
 * Collects every technology's catalogue data and the saved in-game drafts on the server, sends
 * them to a client, and stores them in VRClientCache there. build assembles the message, while
 * encode and decode write and read the catalogue, the id-to-JSON draft map and the open flag in
 * one fixed order. handle replaces the cached catalogue and drafts, marks the editor as available
 * and opens the editor home screen only when open was set.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.client.tech.TechEditorClient;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;
import com.example.villagerecruits.technology.datapack.InGameTechPack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client state for the in-game technology editor: the technology
 * catalogue, the saved drafts, and whether to open the screen now.
 */
public class S2CTechEditorData {

    /** One technology's catalogue metadata. */
    public record Entry(String key, String display, String category, int tier,
                        int maxLevel, boolean custom, boolean offered) {}

    /**
     * Length limit applied to each draft's JSON text, passed to both the write and the read so
     * both ends agree.
     */
    private static final int MAX_JSON = 65536;

    /**
     * One entry per technology, in the order build produced them.
     */
    private final List<Entry> catalogue;
    private final Map<String, String> drafts; // id → json text
    private final boolean open;

    public S2CTechEditorData(List<Entry> catalogue, Map<String, String> drafts, boolean open) {
        this.catalogue = catalogue;
        this.drafts = drafts;
        this.open = open;
    }

    public static S2CTechEditorData build(MinecraftServer server, boolean open) {
        // One Entry per Technology.values() in declaration order; the category is sent as its enum
        // constant name, and offered comes from TechAccess at build time.
        List<Entry> entries = new ArrayList<>();
        for (Technology t : Technology.values()) {
            entries.add(new Entry(t.key, t.display, t.category.name(), t.tier, t.maxLevel,
                    t.custom, TechAccess.isOffered(t)));
        }
        return new S2CTechEditorData(entries, InGameTechPack.listDrafts(server), open);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(catalogue.size());
        for (Entry e : catalogue) {
            buf.m_130070_(e.key());
            buf.m_130070_(e.display());
            buf.m_130070_(e.category());
            buf.m_130130_(e.tier());
            buf.m_130130_(e.maxLevel());
            buf.writeBoolean(e.custom());
            buf.writeBoolean(e.offered());
        }
        buf.m_130130_(drafts.size());
        for (Map.Entry<String, String> e : drafts.entrySet()) {
            buf.m_130070_(e.getKey());
            // The same MAX_JSON limit is passed to m_130136_ in decode.
            buf.m_130072_(e.getValue(), MAX_JSON);
        }
        buf.writeBoolean(open);
    }

    public static S2CTechEditorData decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            entries.add(new Entry(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130242_(), buf.m_130242_(), buf.readBoolean(),
                    buf.readBoolean()));
        }
        int draftCount = buf.m_130242_();
        // LinkedHashMap keeps the drafts in the order they arrived; a repeated id would keep the
        // later text.
        Map<String, String> drafts = new LinkedHashMap<>();
        for (int i = 0; i < draftCount; i++) {
            String id = buf.m_130277_();
            drafts.put(id, buf.m_130136_(MAX_JSON));
        }
        // The open flag is read last because encode writes it after the drafts.
        return new S2CTechEditorData(entries, drafts, buf.readBoolean());
    }

    public static void handle(S2CTechEditorData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            VRClientCache.techCatalogue = msg.catalogue;
            VRClientCache.techDrafts = msg.drafts;
            // Set even when the screen is not opened, so the client knows the editor data has
            // arrived.
            VRClientCache.hasTechEditor = true;
            // Without the open flag the message only refreshes the cache and opens no screen.
            if (msg.open) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> TechEditorClient::openHome);
            }
        });
        ctx.setPacketHandled(true);
    }
}
