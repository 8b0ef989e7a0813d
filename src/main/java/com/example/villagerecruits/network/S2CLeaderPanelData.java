/*
 * Carries the leader-panel GUI state from server to client. The public constructor copies a
 * LeaderPanel.Data; encode writes a format number, the village header, six flags, four lists
 * capped at their ceilings and the hire cap; decode reads them back in that order. On decode, list
 * counts are clamped to the same ceilings rather than rejected, and only a format mismatch or a
 * runtime failure while reading yields the no-argument instance with valid false. handle passes
 * every decoded message, valid or not, to LeaderPanelScreen.accept on the client.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.client.leader.LeaderPanelScreen;
import com.example.villagerecruits.diplomacy.LeaderHireManager;
import com.example.villagerecruits.diplomacy.LeaderPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: everything the leader-panel GUI needs, built server-side from a
 * {@link com.example.villagerecruits.diplomacy.LeaderPanel.Data}.
 */
public class S2CLeaderPanelData {

    /** Wire format version. A mismatch decodes to an invalid packet. */
    private static final int FORMAT = 3;

    // Decode-side ceilings: a hostile packet must not drive huge list allocations.
    private static final int MAX_MEMBERS = 256;
    /**
     * Shared ceiling for offers, groups and war targets alike.
     */
    private static final int MAX_ROWS = 256;

    /**
     * True from both data-carrying constructors; false only from the no-argument one that decode
     * returns on failure.
     */
    public final boolean valid;
    public final BlockPos center;
    public final String villageName;
    public final String leaderName;
    public final boolean playerFaction;
    public final boolean factionLeader;
    public final boolean autoAttack;
    public final boolean autoExpand;
    public final boolean hireEnabled;
    public final boolean rebelEnabled;
    public final List<LeaderPanel.Member> members;
    public final List<LeaderHireManager.Offer> offers;
    public final List<LeaderPanel.Group> groups;
    public final List<LeaderPanel.WarTarget> warTargets;
    /** Hire cap per purchase, computed server-side; decoding keeps it at least 1. */
    public final int hireMaxPerPurchase;

    /**
     * Lists are stored as given, not copied, and encode calls size() on each, so the Data must
     * supply non-null lists.
     */
    public S2CLeaderPanelData(LeaderPanel.Data d) {
        this.valid = true;
        this.center = d.center();
        this.villageName = d.villageName();
        this.leaderName = d.leaderName();
        this.playerFaction = d.playerFaction();
        this.factionLeader = d.factionLeader();
        this.autoAttack = d.autoAttack();
        this.autoExpand = d.autoExpand();
        this.hireEnabled = d.hireEnabled();
        this.rebelEnabled = d.rebelEnabled();
        this.members = d.members();
        this.offers = d.offers();
        this.groups = d.groups();
        this.warTargets = d.warTargets();
        this.hireMaxPerPurchase = d.hireMaxPerPurchase();
    }

    /**
     * Failure instance: empty strings and lists, all flags off.
     */
    private S2CLeaderPanelData() {
        this.valid = false;
        this.center = BlockPos.f_121853_;
        this.villageName = "";
        this.leaderName = "";
        this.playerFaction = false;
        this.factionLeader = false;
        this.autoAttack = false;
        this.autoExpand = false;
        this.hireEnabled = false;
        this.rebelEnabled = false;
        this.members = List.of();
        this.offers = List.of();
        this.groups = List.of();
        this.warTargets = List.of();
        // Sane non-zero default for what decode() returns on a bad buffer.
        this.hireMaxPerPurchase = 1;
    }

    /**
     * decode reads these fields in the same order, so any change here must be mirrored there and
     * needs a new FORMAT.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(FORMAT);
        buf.m_130064_(center);
        buf.m_130070_(villageName);
        buf.m_130070_(leaderName);
        buf.writeBoolean(playerFaction);
        buf.writeBoolean(factionLeader);
        buf.writeBoolean(autoAttack);
        buf.writeBoolean(autoExpand);
        buf.writeBoolean(hireEnabled);
        buf.writeBoolean(rebelEnabled);
        // The count and the loop share one cap: 300 members write a count of 256 followed by
        // exactly 256 entries, and the rest are dropped without notice.
        buf.m_130130_(Math.min(members.size(), MAX_MEMBERS));
        int n = 0;
        for (LeaderPanel.Member m : members) {
            // The post-increment check breaks on reaching the 257th element, after 256 have been
            // written.
            if (n++ >= MAX_MEMBERS) break;
            buf.m_130077_(m.id());
            buf.m_130070_(m.name());
            buf.writeBoolean(m.mayBreak());
            buf.writeBoolean(m.mayOpenChests());
        }
        buf.m_130130_(Math.min(offers.size(), MAX_ROWS));
        n = 0;
        for (LeaderHireManager.Offer o : offers) {
            if (n++ >= MAX_ROWS) break;
            buf.m_130070_(o.typeId());
            buf.m_130070_(o.label());
            buf.m_130130_(o.cost());
        }
        buf.m_130130_(Math.min(groups.size(), MAX_ROWS));
        n = 0;
        for (LeaderPanel.Group g : groups) {
            if (n++ >= MAX_ROWS) break;
            buf.m_130070_(g.id());
            buf.m_130070_(g.name());
            buf.m_130130_(g.size());
        }
        buf.m_130130_(Math.min(warTargets.size(), MAX_ROWS));
        n = 0;
        for (LeaderPanel.WarTarget w : warTargets) {
            if (n++ >= MAX_ROWS) break;
            buf.m_130070_(w.factionId());
            buf.m_130070_(w.name());
            buf.m_130130_(w.relation());
            buf.m_130130_(w.intel());
            buf.m_130130_(w.distance());
        }
        // Written raw; decode raises anything below 1 to 1.
        buf.m_130130_(hireMaxPerPurchase);
    }

    /**
     * Any failure while reading is caught and turned into the invalid instance, so nothing throws
     * out of decode.
     */
    public static S2CLeaderPanelData decode(FriendlyByteBuf buf) {
        try {
            // A format mismatch returns the invalid instance before any other field is read.
            if (buf.m_130242_() != FORMAT) return new S2CLeaderPanelData();
            BlockPos center = buf.m_130135_();
            String village = buf.m_130277_();
            String leader = buf.m_130277_();
            boolean pf = buf.readBoolean();
            boolean fl = buf.readBoolean();
            boolean atk = buf.readBoolean();
            boolean exp = buf.readBoolean();
            boolean hire = buf.readBoolean();
            boolean rebel = buf.readBoolean();
            // A negative count reads as 0 and an oversized one is clamped; since encode caps at
            // the same ceilings, its own packets never reach the clamp.
            int n = count(buf.m_130242_(), MAX_MEMBERS);
            List<LeaderPanel.Member> members = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                UUID id = buf.m_130259_();
                String name = buf.m_130277_();
                // Java evaluates arguments left to right, so mayBreak is read before
                // mayOpenChests, as encode wrote them.
                members.add(new LeaderPanel.Member(id, name, buf.readBoolean(), buf.readBoolean()));
            }
            int no = count(buf.m_130242_(), MAX_ROWS);
            List<LeaderHireManager.Offer> offers = new ArrayList<>(no);
            for (int i = 0; i < no; i++) {
                String typeId = buf.m_130277_();
                String label = buf.m_130277_();
                offers.add(new LeaderHireManager.Offer(typeId, label, buf.m_130242_()));
            }
            int ng = count(buf.m_130242_(), MAX_ROWS);
            List<LeaderPanel.Group> groups = new ArrayList<>(ng);
            for (int i = 0; i < ng; i++) {
                String gid = buf.m_130277_();
                String gname = buf.m_130277_();
                groups.add(new LeaderPanel.Group(gid, gname, buf.m_130242_()));
            }
            int nw = count(buf.m_130242_(), MAX_ROWS);
            List<LeaderPanel.WarTarget> targets = new ArrayList<>(nw);
            for (int i = 0; i < nw; i++) {
                String fid = buf.m_130277_();
                String fname = buf.m_130277_();
                targets.add(new LeaderPanel.WarTarget(fid, fname,
                        buf.m_130242_(), buf.m_130242_(), buf.m_130242_()));
            }
            // Keeps the cap at least 1: a wire value of 0 or a negative one becomes 1, while 5
            // stays 5.
            int maxBuy = Math.max(1, buf.m_130242_());
            return new S2CLeaderPanelData(center, village, leader, pf, fl, atk, exp, hire, rebel,
                    members, offers, groups, targets, maxBuy);
        } catch (RuntimeException e) {
            return new S2CLeaderPanelData();   // valid=false
        }
    }

    /** Normal path inside decode — never the invalid constructor. */
    private S2CLeaderPanelData(BlockPos center, String villageName, String leaderName,
                        boolean playerFaction, boolean factionLeader, boolean autoAttack,
                        boolean autoExpand, boolean hireEnabled, boolean rebelEnabled,
                        List<LeaderPanel.Member> members,
                        List<LeaderHireManager.Offer> offers,
                        List<LeaderPanel.Group> groups,
                        List<LeaderPanel.WarTarget> warTargets,
                        int hireMaxPerPurchase) {
        // Only decode's success path uses this constructor, so valid is always true here.
        this.valid = true;
        this.center = center;
        this.villageName = villageName;
        this.leaderName = leaderName;
        this.playerFaction = playerFaction;
        this.factionLeader = factionLeader;
        this.autoAttack = autoAttack;
        this.autoExpand = autoExpand;
        this.hireEnabled = hireEnabled;
        this.rebelEnabled = rebelEnabled;
        this.members = members;
        this.offers = offers;
        this.groups = groups;
        this.warTargets = warTargets;
        this.hireMaxPerPurchase = hireMaxPerPurchase;
    }

    /**
     * For example, -3 gives 0, 40 gives 40, and 300 with a max of 256 gives 256.
     */
    private static int count(int raw, int max) {
        return raw < 0 ? 0 : Math.min(raw, max);
    }

    /**
     * Marks the packet handled and defers the screen update to the queued work.
     */
    public static void handle(S2CLeaderPanelData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The nested supplier runs only on the client distribution, so LeaderPanelScreen is only
        // referenced from code that runs there; invalid packets are passed on as well, and accept
        // receives them.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LeaderPanelScreen.accept(msg)));
        ctx.setPacketHandled(true);
    }
}
