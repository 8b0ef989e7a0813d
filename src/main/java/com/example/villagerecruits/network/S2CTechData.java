/*
 * Gathers a faction's research state on the server and mirrors it into VRClientCache on the
 * client. send finds the player's faction through his team, then collects the running jobs per
 * slot, one row per offered technology with its flags and next-level price, the spendable stock
 * and a slot hint, and sends them to that player alone. encode and decode share one field order,
 * each list or map going out as a count and then its entries. handle copies every field into the
 * cache on the client's main thread.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.StarterTech;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.TechCosts;
import com.example.villagerecruits.technology.TechManager;
import com.example.villagerecruits.technology.TechState;
import com.example.villagerecruits.technology.Technology;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** S→C: the research of the player's faction, for the research screen (into {@link VRClientCache}). */
public class S2CTechData {

    /** A project under way in a research slot. */
    public record Job(String key, int required, int progress, int etaTicks, int slot) {}

    /** One offered technology as the faction stands with it, and the price of its next level. */
    public record Row(String key, int level, boolean bannedByAdmin, boolean disabledByOwner, boolean prereqsMet,
                      boolean affordable, boolean starterEligible, int costWood, int costStone, int costSand,
                      int costWool, int costIngots) {}

    /**
     * Fixes the stock keys and their order, both in the map and on the wire; every key but
     * iron_ingot must name a ResourceFamily constant, or valueOf in send throws
     * IllegalArgumentException.
     */
    private static final String[] STOCK_KEYS = {"WOOD", "STONE", "SAND", "WOOL", "iron_ingot"};

    private final boolean treeEnabled;
    private final boolean starterAvailable;
    private final int slots;
    private final List<Job> jobs;
    private final List<Row> rows;
    private final String slotHint;
    private final Map<String, Integer> stock;

    /**
     * Private: instances come only from send on the server and decode on the client.
     */
    private S2CTechData(boolean treeEnabled, boolean starterAvailable, int slots, List<Job> jobs, List<Row> rows,
                        String slotHint, Map<String, Integer> stock) {
        this.treeEnabled = treeEnabled;
        this.starterAvailable = starterAvailable;
        this.slots = slots;
        this.jobs = jobs;
        this.rows = rows;
        this.slotHint = slotHint;
        this.stock = stock;
    }

    // ---------------------------------------------------------------- server

    /** Sends the research of the player's faction (his team); says so when he has none. */
    public static void send(ServerPlayer sp) {
        Team team = sp.m_5647_();
        VillageFaction f = team == null ? null : VillageFactionManager.getFaction(team.m_5758_());
        // With no team or no faction the player gets a chat line and nothing is sent, so the
        // client cache keeps whatever it last received.
        if (f == null) {
            sp.m_213846_(Component.m_237113_("You are not in a faction."));
            return;
        }
        List<Job> jobs = new ArrayList<>();
        // An idle slot is skipped, so there may be fewer jobs than slots, and the job's slot
        // field, not its place in the list, says where it runs.
        for (int slot = 0; slot < TechState.MAX_SLOTS; slot++) {
            Technology t = TechState.researching(f, slot);
            if (t != null) jobs.add(new Job(t.key, TechState.required(f, slot), TechState.progress(f, slot),
                    TechManager.ticksRemaining(f, slot), slot));
        }
        List<Row> rows = new ArrayList<>();
        for (Technology t : TechAccess.offered()) {
            TechCosts.Price p = TechCosts.nextLevelPrice(f, t);
            // affordable needs both a next-level price and a shortfall of exactly "nothing"; with
            // no price it is false and all five costs go out as 0.
            rows.add(new Row(t.key, TechState.level(f, t), TechAccess.isDisabledByAdmin(t), TechState.isDisabledByOwner(f, t),
                    TechState.prerequisitesMet(f, t), p != null && "nothing".equals(TechCosts.shortfall(f, t)),
                    StarterTech.isInPool(t), p == null ? 0 : p.wood(), p == null ? 0 : p.stone(), p == null ? 0 : p.sand(),
                    p == null ? 0 : p.wool(), p == null ? 0 : p.ingots()));
        }
        // A positive count becomes the hint, e.g. 4 gives "4 more villagers open a second research
        // slot."; 0 or less sends an empty hint.
        int toSecond = TechManager.villagersToSecondSlot(f);
        Map<String, Integer> stock = new LinkedHashMap<>();
        for (String k : STOCK_KEYS) {
            // iron_ingot is read from the equipment stock by its key, the others from the material
            // stock by ResourceFamily; the LinkedHashMap keeps the STOCK_KEYS order.
            stock.put(k, k.equals("iron_ingot") ? VillageEquipmentStock.spendable(f, k)
                    : VillageMaterialStock.spendable(f, ResourceFamily.valueOf(k)));
        }
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CTechData(TechAccess.treeEnabled(),
                StarterTech.isAvailable(f), TechManager.researchSlots(f), jobs, rows,
                toSecond > 0 ? toSecond + " more villagers open a second research slot." : "", stock));
    }

    // ---------------------------------------------------------------- wire

    public void encode(FriendlyByteBuf buf) {
        // The order of writes is the wire format and must match decode step for step.
        buf.writeBoolean(treeEnabled);
        buf.writeBoolean(starterAvailable);
        buf.m_130130_(slots);
        buf.m_130130_(jobs.size());
        for (Job j : jobs) {
            buf.m_130070_(j.key());
            buf.m_130130_(j.required());
            buf.m_130130_(j.progress());
            // etaTicks alone uses writeInt, and decode reads it with readInt at the same position;
            // the other numbers use m_130130_, paired with m_130242_ in decode.
            buf.writeInt(j.etaTicks());
            buf.m_130130_(j.slot());
        }
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130070_(r.key());
            buf.m_130130_(r.level());
            buf.writeBoolean(r.bannedByAdmin());
            buf.writeBoolean(r.disabledByOwner());
            buf.writeBoolean(r.prereqsMet());
            buf.writeBoolean(r.affordable());
            buf.writeBoolean(r.starterEligible());
            // Costs go out as wood, stone, sand, wool, ingots, the order of the last five Row
            // components that decode fills.
            for (int c : new int[]{r.costWood(), r.costStone(), r.costSand(), r.costWool(), r.costIngots()}) buf.m_130130_(c);
        }
        buf.m_130070_(slotHint);
        buf.m_130130_(stock.size());
        // Each stock entry is its key followed by its amount, in the map's iteration order.
        stock.forEach((k, v) -> {
            buf.m_130070_(k);
            buf.m_130130_(v);
        });
    }

    public static S2CTechData decode(FriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        boolean starter = buf.readBoolean();
        int slots = buf.m_130242_();
        List<Job> jobs = new ArrayList<>();
        // Each loop counts down from the count just read, so a count of zero skips the body;
        // Java's left-to-right evaluation of arguments keeps each read in the order encode wrote
        // it.
        for (int i = buf.m_130242_(); i > 0; i--) {
            jobs.add(new Job(buf.m_130277_(), buf.m_130242_(), buf.m_130242_(), buf.readInt(), buf.m_130242_()));
        }
        List<Row> rows = new ArrayList<>();
        for (int i = buf.m_130242_(); i > 0; i--) {
            rows.add(new Row(buf.m_130277_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_()));
        }
        String hint = buf.m_130277_();
        Map<String, Integer> stock = new LinkedHashMap<>();
        for (int i = buf.m_130242_(); i > 0; i--) stock.put(buf.m_130277_(), buf.m_130242_());
        return new S2CTechData(enabled, starter, slots, jobs, rows, hint, stock);
    }

    public static void handle(S2CTechData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            // Each field replaces the cached value outright with the decoded list or map itself;
            // hasTech goes true last, marking that research has arrived at least once.
            VRClientCache.techTreeEnabled = msg.treeEnabled;
            VRClientCache.techStarterAvailable = msg.starterAvailable;
            VRClientCache.techSlots = msg.slots;
            VRClientCache.techJobs = msg.jobs;
            VRClientCache.techRows = msg.rows;
            VRClientCache.techSlotHint = msg.slotHint;
            VRClientCache.techStock = msg.stock;
            VRClientCache.hasTech = true;
        });
        ctx.setPacketHandled(true);
    }
}
