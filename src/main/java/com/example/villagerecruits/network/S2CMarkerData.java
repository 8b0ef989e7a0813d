package com.example.villagerecruits.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CMarkerData {

    private final List<Marker> markers;
    public final List<Marker.BattleMarker> battles;
    public final List<Marker.ConvoyMarker> convoys;

    public S2CMarkerData(List<Marker> markers) {
        this(markers, new ArrayList<>(), new ArrayList<>());
    }

    public S2CMarkerData(List<Marker> markers, List<Marker.BattleMarker> battles,
                         List<Marker.ConvoyMarker> convoys) {
        this.markers = markers;
        this.battles = battles;
        this.convoys = convoys;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(markers.size());
        for (Marker m : markers) {
            buf.m_130064_(m.center);
            buf.m_130070_(m.factionId);
            buf.m_130130_(m.recruitCount);
            buf.writeByte(m.relation);
            buf.writeBoolean(m.capital);
            buf.writeBoolean(m.stale);
            buf.m_130130_(Math.max(0, m.secondsSinceSeen));
        }
        buf.m_130130_(battles.size());
        for (Marker.BattleMarker b : battles) {
            buf.m_130064_(b.site());
            buf.m_130070_(b.attackerFactionId());
            buf.m_130070_(b.defenderFactionId());
            buf.writeBoolean(b.battlefield());
            buf.m_130130_(Math.max(0, b.attackers()));
            buf.m_130130_(Math.max(0, b.defenders()));
            buf.m_130130_(Math.max(0, b.attackersStart()));
            buf.m_130130_(Math.max(0, b.defendersStart()));
            buf.writeBoolean(b.attackersRouted());
            buf.writeBoolean(b.defendersRouted());
            buf.writeBoolean(b.armour());
        }
        buf.m_130130_(convoys.size());
        for (Marker.ConvoyMarker c : convoys) {
            buf.m_130064_(c.at());
            buf.m_130070_(c.ownerFactionId());
            buf.m_130070_(c.destFactionId());
            buf.m_130064_(c.destination());
            buf.m_130070_(c.cargo());
            buf.m_130130_(Math.max(0, c.guards()));
            buf.m_130130_(Math.max(0, Math.min(100, c.progress())));
            buf.writeByte(c.relation());
            buf.writeBoolean(c.owned());
            buf.writeBoolean(c.escorted());
            buf.writeBoolean(c.air());
            buf.m_130130_(c.fuelPct() + 1); // shifted so -1 is sent as 0
        }
    }

    public static S2CMarkerData decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Marker> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            BlockPos center = buf.m_130135_();
            String factionId = buf.m_130277_();
            int count = buf.m_130242_();
            byte rel = buf.readByte();
            boolean capital = buf.readBoolean();
            boolean stale = buf.readBoolean();
            int seenAgo = buf.m_130242_();
            list.add(new Marker(center, factionId, count, rel, capital, stale, seenAgo));
        }
        int bn = buf.m_130242_();
        List<Marker.BattleMarker> battles = new ArrayList<>(Math.max(0, bn));
        for (int i = 0; i < bn; i++) {
            battles.add(new Marker.BattleMarker(buf.m_130135_(),
                    buf.m_130277_(), buf.m_130277_(), buf.readBoolean(),
                    buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));
        }
        int cn = buf.m_130242_();
        List<Marker.ConvoyMarker> convoys = new ArrayList<>(Math.max(0, cn));
        for (int i = 0; i < cn; i++) {
            convoys.add(new Marker.ConvoyMarker(buf.m_130135_(),
                    buf.m_130277_(), buf.m_130277_(),
                    buf.m_130135_(), buf.m_130277_(),
                    buf.m_130242_(), buf.m_130242_(), buf.readByte(),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.m_130242_() - 1));
        }
        return new S2CMarkerData(list, battles, convoys);
    }

    public static void handle(S2CMarkerData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            VRClientCache.markers = msg.markers;
            VRClientCache.battles = msg.battles;
            VRClientCache.convoys = msg.convoys;
        });
        ctx.setPacketHandled(true);
    }
}
