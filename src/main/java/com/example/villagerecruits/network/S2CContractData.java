/*
 * Builds, carries and applies one player's view of a Noble's contract board. On the server, send
 * finds the Noble's village, reads the player's reputation with its faction, and turns the board's
 * offers and the player's active contracts into display rows sent to that player alone. encode and
 * decode share one field order, with each row list written as a count followed by id, title and
 * detail. handle passes the decoded message to ContractBoardScreen on the client's main thread.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.client.ContractBoardScreen;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.contracts.Contract;
import com.example.villagerecruits.contracts.ContractData;
import com.example.villagerecruits.contracts.ContractType;
import com.example.villagerecruits.contracts.FactionReputation;
import com.example.villagerecruits.contracts.NobleVillage;
import com.example.villagerecruits.contracts.ReputationTier;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server to client: a Noble's contract board as one player sees it: the village,
 * his standing there, the offers (and the tier each needs) and the work he
 * holds for that faction. Opens the board when {@code open}, else refreshes it
 * when it is up.
 */
public class S2CContractData {

    /** One line of the board: a contract, and what it pays or how far it is. */
    public record Row(UUID id, String title, String detail) {}

    /**
     * Tells the client to open the board rather than only update one already up; the constructor
     * keeps the lists as passed, without copying them.
     */
    public final boolean open;
    public final UUID noble;
    public final String village;
    public final String standing;
    public final List<Row> offers;
    public final List<Row> held;

    public S2CContractData(boolean open, UUID noble, String village, String standing, List<Row> offers, List<Row> held) {
        this.open = open;
        this.noble = noble;
        this.village = village;
        this.standing = standing;
        this.offers = offers;
        this.held = held;
    }

    /** Sends {@code player} the board of {@code noble}'s village. */
    public static void send(ServerLevel level, ServerPlayer player, VillagerNobleEntity noble, boolean open) {
        ContractData.ensureLoaded(level);
        NobleVillage v = NobleVillage.of(level, noble);
        List<Row> offers = new ArrayList<>();
        List<Row> held = new ArrayList<>();
        // Defaults for a Noble with no village: the packet still goes out, with this label, an
        // empty standing and no rows.
        String village = "no village";
        String standing = "";
        if (v != null) {
            String fid = v.faction().id;
            int rep = FactionReputation.get(player.m_20148_(), fid);
            ReputationTier tier = ReputationTier.of(rep);
            village = Contract.factionDisplay(level, fid);
            standing = rep + " (" + tier.display() + ")";
            for (Contract c : ContractData.board(v.centerKey())) {
                // Each offer shows its pay, as in "5 emeralds, +3 standing"; when the player's
                // contract tier is below the type's tier the need is appended, so tier 1 against a
                // tier-2 type adds " - needs contract tier 2".
                offers.add(new Row(c.id, c.title(), c.rewardEmeralds + " emeralds, +" + c.rewardRep + " standing"
                        + (tier.contractTier() >= c.type.tier ? "" : " - needs contract tier " + c.type.tier)));
            }
            for (Contract c : ContractData.activeFor(player.m_20148_(), fid)) {
                // A held contract's detail takes the first case that fits: complete shows the
                // emeralds to collect, a night watch shows ticks counted against the configured
                // total, and any other type shows progress over goal, as in "3/10".
                held.add(new Row(c.id, c.title(), c.isComplete() ? "complete - collect " + c.rewardEmeralds + " emeralds"
                        : c.type == ContractType.NIGHT_WATCH
                                ? c.counter + "/" + VRConfig.COMMON.CONTRACT_NIGHT_WATCH_TICKS.get() + " ticks watched"
                                : c.progress + "/" + c.goal));
            }
        }
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CContractData(open, noble.m_20148_(), village, standing, offers, held));
    }

    /**
     * The order of writes here is the wire format that decode reads back.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(open);
        buf.m_130077_(noble);
        buf.m_130070_(village);
        buf.m_130070_(standing);
        writeRows(buf, offers);
        writeRows(buf, held);
    }

    public static S2CContractData decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads follow encode's order: open,
        // noble, village, standing, offers, held.
        return new S2CContractData(buf.readBoolean(), buf.m_130259_(), buf.m_130277_(), buf.m_130277_(),
                readRows(buf), readRows(buf));
    }

    private static void writeRows(FriendlyByteBuf buf, List<Row> rows) {
        // The count goes first so readRows knows how many rows follow; an empty list writes only a
        // count of zero.
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130077_(r.id());
            buf.m_130070_(r.title());
            buf.m_130070_(r.detail());
        }
    }

    private static List<Row> readRows(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            rows.add(new Row(buf.m_130259_(), buf.m_130277_(), buf.m_130277_()));
        }
        return rows;
    }

    /**
     * enqueueWork moves the screen update onto the client's main thread; the packet is marked
     * handled straight away.
     */
    public static void handle(S2CContractData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ContractBoardScreen.accept(msg));
        ctx.setPacketHandled(true);
    }
}
