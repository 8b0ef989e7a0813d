/*
 * Builds each player's map markers for village centres and running battles on the server, writes
 * them as three counted lists, and stores the decoded lists in VRClientCache on the client.
 * sendAll walks the level's centres once per player and chooses, centre by centre, between live
 * values and the player's own recorded sighting, depending on fog and faction. encode and decode
 * must keep exactly the same field order, since the wire layout has no tags or version number.
 * Convoy markers travel in the same message, but sendAll always sends an empty convoy list.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.battles.Battle;
import com.example.villagerecruits.battles.BattleData;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.fog.FogAccess;
import com.example.villagerecruits.fog.FogData;
import com.example.villagerecruits.fog.FogManager;
import com.example.villagerecruits.fog.VillageSighting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class S2CMarkerData {

    /**
     * One marker per village centre this viewer may see; it is private, so only handle reads it,
     * and it is never null in any constructor path shown.
     */
    private final List<Marker> markers;
    /**
     * In sendAll one list instance is shared by every player's message, so it must not be changed
     * after sending starts.
     */
    public final List<Marker.BattleMarker> battles;
    public final List<Marker.ConvoyMarker> convoys;

    /**
     * Gives empty battle and convoy lists, so encode writes a zero count for both instead of
     * failing on null.
     */
    public S2CMarkerData(List<Marker> markers) {
        this(markers, new ArrayList<>(), new ArrayList<>());
    }

    public S2CMarkerData(List<Marker> markers, List<Marker.BattleMarker> battles,
                         List<Marker.ConvoyMarker> convoys) {
        this.markers = markers;
        this.battles = battles;
        this.convoys = convoys;
    }

    // ---- sending

    /**
     * Sends every player of the level his map markers: his own and allied centres always, other
     * centres as he last saw them (stale once not fresh), every centre when fog is off; and the
     * running battles.
     */
    public static void sendAll(ServerLevel level) {
        boolean fog = FogAccess.enabled();
        // Used only to age fogged sightings; a sighting's age is (now - lastSeen) / 20, see below.
        long now = level.m_46467_();
        Map<BlockPos, String> centers = FogManager.allCenters(level);
        // Built once before the player loop, from battles that are not over; battlefield is always
        // true, the start counts equal the current side sizes, and the routed and armour flags are
        // always false.
        List<Marker.BattleMarker> battles = new ArrayList<>();
        for (Battle b : BattleData.ACTIVE) {
            if (b.isOver()) continue;
            battles.add(new Marker.BattleMarker(b.site, b.attackerFactionId, b.defenderFactionId, true,
                    b.attackers.size(), b.defenders.size(), b.attackers.size(), b.defenders.size(), false, false, false));
        }
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // The viewer's faction drives both the fog check and the relation of each marker; it
            // may be null.
            String viewer = FactionTargeting.factionOf(p);
            List<Marker> markers = new ArrayList<>();
            for (Map.Entry<BlockPos, String> e : centers.entrySet()) {
                BlockPos c = e.getKey();
                String fid = e.getValue();
                // With fog off, or when the viewer always sees this faction, the marker carries
                // live values: the recruit count counted now and the capital flag for this centre.
                if (!fog || FogAccess.alwaysVisible(viewer, fid)) {
                    markers.add(new Marker(c, fid, VRQueries.countRecruitsAtCenter(level, fid, c),
                            relation(viewer, fid), VRQueries.isCapital(fid, c)));
                    continue;
                }
                // Otherwise only the player's own last sighting is used, looked up by p.m_20148_()
                // and the centre key; a centre he never sighted is left off his map.
                VillageSighting s = FogData.sighting(p.m_20148_(), VillageFaction.centerKey(c));
                if (s == null) continue;
                // The faction, recruits and capital come from the sighting, not from the live map,
                // so a captured village shows its old owner until seen again; the age truncates,
                // e.g. now 5030 and lastSeen 4000 give 1030 / 20 = 51.
                markers.add(new Marker(c, s.factionId, s.recruits, relation(viewer, s.factionId), s.capital,
                        !FogAccess.isFresh(level, s), (int) ((now - s.lastSeen) / 20)));
            }
            // Each player gets his own message, but every one carries the same battle list and an
            // empty convoy list.
            VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new S2CMarkerData(markers, battles, new ArrayList<>()));
        }
    }

    /** How {@code viewer} stands to {@code factionId}, as a marker relation code. */
    private static byte relation(String viewer, String factionId) {
        // Own faction is checked first, so a viewer's own villages are never reported as ally or
        // enemy; a null viewer never counts as own.
        if (viewer != null && viewer.equals(factionId)) return Marker.REL_OWN;
        if (FactionTargeting.allied(viewer, factionId)) return Marker.REL_ALLY;
        if (FactionTargeting.atWar(viewer, factionId)) return Marker.REL_ENEMY;
        return Marker.REL_NEUTRAL;
    }

    public void encode(FriendlyByteBuf buf) {
        // Layout: marker count, then per marker the centre, faction, recruits, relation byte,
        // capital, stale and age; decode reads in this same order.
        buf.m_130130_(markers.size());
        for (Marker m : markers) {
            buf.m_130064_(m.center);
            buf.m_130070_(m.factionId);
            buf.m_130130_(m.recruitCount);
            buf.writeByte(m.relation);
            buf.writeBoolean(m.capital);
            buf.writeBoolean(m.stale);
            // A negative age is clamped, e.g. -3 is sent as 0.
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
            // Progress is clamped to 0..100, e.g. 140 is sent as 100 and -5 as 0.
            buf.m_130130_(Math.max(0, Math.min(100, c.progress())));
            buf.writeByte(c.relation());
            buf.writeBoolean(c.owned());
            buf.writeBoolean(c.escorted());
            buf.writeBoolean(c.air());
            buf.m_130130_(c.fuelPct() + 1); // shifted so -1 is sent as 0
        }
    }

    public static S2CMarkerData decode(FriendlyByteBuf buf) {
        // Reads must mirror encode field by field; any change to one side has to be made on the
        // other.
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
            // Java evaluates constructor arguments left to right, so these inline reads happen in
            // the order encode wrote them.
            battles.add(new Marker.BattleMarker(buf.m_130135_(),
                    buf.m_130277_(), buf.m_130277_(), buf.readBoolean(),
                    buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));
        }
        int cn = buf.m_130242_();
        List<Marker.ConvoyMarker> convoys = new ArrayList<>(Math.max(0, cn));
        for (int i = 0; i < cn; i++) {
            // The last read subtracts one to undo the fuel shift, e.g. 38 on the wire gives 37 and
            // 0 gives -1.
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
        // enqueueWork runs the body on the main game thread; the three cached lists are replaced
        // whole, not merged, so a centre missing from this message vanishes from the client's map.
        ctx.enqueueWork(() -> {
            VRClientCache.markers = msg.markers;
            VRClientCache.battles = msg.battles;
            VRClientCache.convoys = msg.convoys;
        });
        // Marked handled at once; the cache update itself runs later in the queued work.
        ctx.setPacketHandled(true);
    }
}
