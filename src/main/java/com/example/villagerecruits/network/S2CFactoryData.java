package com.example.villagerecruits.network;

import com.example.villagerecruits.client.factory.FactoryScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the tank factory report ({@code tanks.FactoryReport}).
 * With {@code open} the client shows it in a {@link FactoryScreen}; without,
 * it only refreshes a FactoryScreen already open (the live pushes).
 */
public class S2CFactoryData {

    /** One line of the report: tone 0 neutral, 1 good, 2 warn, 3 bad, 4 heading; bar 0..100, or -1 for none. */
    public static class Row {
        public final String label;
        public final String value;
        public final int tone;
        public final int bar;

        public Row(String label, String value, int tone, int bar) {
            this.label = label;
            this.value = value;
            this.tone = tone;
            this.bar = bar;
        }
    }

    public final String title;
    public final List<Row> rows;
    public final boolean open;
    /** Whether the payload carries a report (a refresh with none is ignored). */
    public final boolean valid;

    public S2CFactoryData(String title, List<Row> rows) {
        this(title, rows, true);
    }

    public S2CFactoryData(String title, List<Row> rows, boolean open) {
        this.title = title == null ? "" : title;
        this.rows = rows == null ? List.of() : rows;
        this.open = open;
        this.valid = rows != null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(title);
        buf.writeBoolean(open);
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130070_(r.label == null ? "" : r.label);
            buf.m_130070_(r.value == null ? "" : r.value);
            buf.m_130130_(r.tone);
            buf.m_130130_(r.bar + 1); // shifted so -1 is sent as 0
        }
    }

    public static S2CFactoryData decode(FriendlyByteBuf buf) {
        String title = buf.m_130277_();
        boolean open = buf.readBoolean();
        int n = buf.m_130242_();
        List<Row> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            rows.add(new Row(buf.m_130277_(), buf.m_130277_(), buf.m_130242_(), buf.m_130242_() - 1));
        }
        return new S2CFactoryData(title, rows, open);
    }

    public static void handle(S2CFactoryData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (msg.open) {
                mc.m_91152_(new FactoryScreen(msg));
            } else if (mc.f_91080_ instanceof FactoryScreen screen) {
                screen.refresh(msg);
            }
        });
        ctx.setPacketHandled(true);
    }
}
