/*
 * Carries the armoury GUI's whole state from server to client in one versioned packet. encode
 * writes a format number, then rows, per-settlement gear, defaults, quotes, supplied ids, the best
 * tier, two flags and curio slots, and decode must read them back in exactly that order. Every
 * list length on decode passes through count, which throws past its ceiling; decode catches that
 * and any other runtime failure and returns an instance with valid false. handle copies a valid
 * packet into VRClientCache on the queued work and leaves the cache untouched otherwise.
 */
package com.example.villagerecruits.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C: the armoury GUI's working set — the recruit rows, each settlement's gear, the defaults,
 * the quotes, the village-supplied ids and the curio slots. One packet carries all of it.
 */
public class S2CArmoryData {

    /** Wire format version. Any mismatch drops the packet client-side (the caches keep their
     *  last good value). */
    private static final int FORMAT = 5;

    // Decode-side ceilings on every list: a hostile or corrupt packet must not be able to make
    // the client allocate for millions of entries.
    private static final int MAX_ROWS = 64;
    /**
     * MAX_GEAR bounds both the settlement list and the defaults map; MAX_IDS bounds every list
     * read through readIds and each settlement's default slots; MAX_KITS bounds the armour kits of
     * one settlement.
     */
    private static final int MAX_GEAR = 256;
    private static final int MAX_IDS = 64;
    private static final int MAX_KITS = 32;
    private static final int MAX_QUOTES = 512;
    /**
     * Supplied ids and curio slot types are written with writeIds but decoded with their own
     * loops, so they are bounded by MAX_SUPPLIED and MAX_CURIO_SLOTS, not MAX_IDS.
     */
    private static final int MAX_SUPPLIED = 128;
    /** Curio slots per settlement; stops a hostile count prefix driving an allocation. */
    private static final int MAX_CURIO_SLOTS = 64;

    /** One tunable row. */
    public record Row(String rank, String weapon, int armorTierCap, String shield,
                      String enchants, int troopCount, int effectiveTier) { }

    /** One armour kit's four ids. */
    public record Kit(String head, String chest, String legs, String feet) { }

    /** A quote: whether it is allowed, and its text. */
    public record Quote(boolean allowed, String text) { }

    /** One settlement's armoury state. */
    public record Gear(String key, List<String> main, List<String> sidearm, List<String> offhand,
                       List<Kit> armor, Map<String, List<String>> curios) { }

    public final List<Row> rows;
    public final List<Gear> gear;
    /** key -> (slot -> default). */
    public final Map<String, Map<String, String>> defaults;
    public final int factionBestTier;
    public final Map<String, Quote> quotes;
    public final List<String> villageSupplied;
    public final boolean canEdit;
    public final boolean curiosEnabled;
    /** The slot types, in order. */
    public final List<String> curioSlots;
    /** False when the packet was malformed — {@link #handle} drops it, old caches survive. */
    public final boolean valid;

    /**
     * Server-side constructor; the packet is always marked valid. Null quotes, supplied ids or
     * curio slots become empty, but rows, gear and defaults are stored as given and encode calls
     * size() on them, so those three must not be null.
     */
    public S2CArmoryData(List<Row> rows, List<Gear> gear,
                         Map<String, Map<String, String>> defaults,
                         Map<String, Quote> quotes, List<String> villageSupplied,
                         int factionBestTier, boolean canEdit,
                         boolean curiosEnabled, List<String> curioSlots) {
        this(rows, gear, defaults, quotes, villageSupplied, factionBestTier, canEdit,
                curiosEnabled, curioSlots, true);
    }

    /**
     * Shared by the public constructor and invalid(); only invalid() passes valid as false.
     */
    private S2CArmoryData(List<Row> rows, List<Gear> gear,
                          Map<String, Map<String, String>> defaults,
                          Map<String, Quote> quotes, List<String> villageSupplied,
                          int factionBestTier, boolean canEdit,
                          boolean curiosEnabled, List<String> curioSlots, boolean valid) {
        this.rows = rows;
        this.gear = gear;
        this.defaults = defaults;
        this.quotes = quotes == null ? Map.of() : quotes;
        this.villageSupplied = villageSupplied == null ? List.of() : villageSupplied;
        this.factionBestTier = factionBestTier;
        this.canEdit = canEdit;
        this.curiosEnabled = curiosEnabled;
        this.curioSlots = curioSlots == null ? List.of() : curioSlots;
        this.valid = valid;
    }

    /**
     * The write order here is the wire contract: decode reads the same sequence, so a field added,
     * removed or moved here must change decode the same way, and FORMAT must change so older
     * readers drop the packet.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(FORMAT);
        // Counts are written without capping, so a list over its decode ceiling, for example 65
        // rows against MAX_ROWS of 64, makes the whole packet decode as invalid on the client.
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130070_(r.rank());
            buf.m_130070_(r.weapon());
            buf.m_130130_(r.armorTierCap() + 1);   // shifted so -1 encodes as 0
            buf.m_130070_(r.shield());
            buf.m_130070_(r.enchants());
            buf.m_130130_(r.troopCount());
            buf.m_130130_(r.effectiveTier());
        }
        buf.m_130130_(gear.size());
        for (Gear g : gear) {
            buf.m_130070_(g.key());
            writeIds(buf, g.main());
            writeIds(buf, g.sidearm());
            writeIds(buf, g.offhand());
            buf.m_130130_(g.armor().size());
            for (Kit k : g.armor()) {
                buf.m_130070_(k.head());
                buf.m_130070_(k.chest());
                buf.m_130070_(k.legs());
                buf.m_130070_(k.feet());
            }
            // Curio entries go out in the map's iteration order; decode rebuilds them into a
            // LinkedHashMap, which keeps that order.
            buf.m_130130_(g.curios().size());
            for (Map.Entry<String, List<String>> c : g.curios().entrySet()) {
                buf.m_130070_(c.getKey());
                writeIds(buf, c.getValue());
            }
        }
        // Each defaults entry is its key, a slot count, then key/value pairs for every slot.
        buf.m_130130_(defaults.size());
        for (var e : defaults.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130130_(e.getValue().size());
            for (var s : e.getValue().entrySet()) {
                buf.m_130070_(s.getKey());
                buf.m_130070_(s.getValue());
            }
        }
        buf.m_130130_(quotes.size());
        for (var e : quotes.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.writeBoolean(e.getValue().allowed());
            buf.m_130070_(e.getValue().text());
        }
        writeIds(buf, villageSupplied);
        buf.m_130130_(factionBestTier);
        buf.writeBoolean(canEdit);
        buf.writeBoolean(curiosEnabled);
        writeIds(buf, curioSlots);
    }

    /**
     * Reads the fields in encode's order and, on any count over its ceiling or any read failure,
     * returns invalid() instead of throwing.
     */
    public static S2CArmoryData decode(FriendlyByteBuf buf) {
        try {
            // Version gate first: a mismatched format becomes one clean drop instead of field soup.
            if (buf.m_130242_() != FORMAT) return invalid();
            int rowCount = count(buf, MAX_ROWS);
            List<Row> rows = new ArrayList<>(rowCount);
            for (int i = 0; i < rowCount; i++) {
                // Java evaluates constructor arguments left to right, so these reads happen in the
                // order encode wrote the fields. The third read undoes the +1 shift: a wire 0
                // becomes -1 and a wire 4 becomes 3.
                rows.add(new Row(buf.m_130277_(), buf.m_130277_(),
                        buf.m_130242_() - 1, buf.m_130277_(), buf.m_130277_(),
                        buf.m_130242_(), buf.m_130242_()));
            }
            int gearCount = count(buf, MAX_GEAR);
            List<Gear> gear = new ArrayList<>(gearCount);
            for (int i = 0; i < gearCount; i++) {
                String key = buf.m_130277_();
                List<String> main = readIds(buf);
                List<String> sidearm = readIds(buf);
                List<String> offhand = readIds(buf);
                int kitCount = count(buf, MAX_KITS);
                List<Kit> kits = new ArrayList<>(kitCount);
                for (int k = 0; k < kitCount; k++) {
                    kits.add(new Kit(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_()));
                }
                int curioCount = count(buf, MAX_CURIO_SLOTS);
                Map<String, List<String>> curios = new LinkedHashMap<>();
                // The key is read before its id list because of argument order; if a slot key
                // repeats, the later entry replaces the earlier one in the map.
                for (int c = 0; c < curioCount; c++) curios.put(buf.m_130277_(), readIds(buf));
                gear.add(new Gear(key, main, sidearm, offhand, kits, curios));
            }
            int defCount = count(buf, MAX_GEAR);
            Map<String, Map<String, String>> defaults = new LinkedHashMap<>();
            for (int i = 0; i < defCount; i++) {
                String key = buf.m_130277_();
                int slots = count(buf, MAX_IDS);
                Map<String, String> map = new LinkedHashMap<>();
                // A repeated slot name keeps only its last default.
                for (int s = 0; s < slots; s++) map.put(buf.m_130277_(), buf.m_130277_());
                defaults.put(key, map);
            }
            int quoteCount = count(buf, MAX_QUOTES);
            Map<String, Quote> quotes = new LinkedHashMap<>();
            for (int i = 0; i < quoteCount; i++) {
                // The allowed flag is read before the text, matching encode.
                quotes.put(buf.m_130277_(), new Quote(buf.readBoolean(), buf.m_130277_()));
            }
            int suppliedCount = count(buf, MAX_SUPPLIED);
            List<String> supplied = new ArrayList<>(suppliedCount);
            for (int i = 0; i < suppliedCount; i++) supplied.add(buf.m_130277_());
            // The best tier was written without a shift, so it is read back as is.
            int bestTier = buf.m_130242_();
            boolean canEdit = buf.readBoolean();
            boolean curiosEnabled = buf.readBoolean();
            int slotCount = count(buf, MAX_CURIO_SLOTS);
            List<String> curioSlots = new ArrayList<>(slotCount);
            for (int i = 0; i < slotCount; i++) curioSlots.add(buf.m_130277_());
            // Goes through the public constructor, so a fully read packet is marked valid.
            return new S2CArmoryData(rows, gear, defaults, quotes, supplied, bestTier, canEdit,
                    curiosEnabled, curioSlots);
        } catch (RuntimeException e) {
            // A mis-framed packet must never throw on the IO thread.
            return invalid();
        }
    }

    /**
     * Empty placeholder whose only job is to carry valid false so handle skips it.
     */
    private static S2CArmoryData invalid() {
        return new S2CArmoryData(List.of(), List.of(), Map.of(), Map.of(), List.of(),
                0, false, false, List.of(), false);
    }

    /**
     * Writes the length, then each id.
     */
    private static void writeIds(FriendlyByteBuf buf, List<String> ids) {
        buf.m_130130_(ids.size());
        for (String id : ids) buf.m_130070_(id);
    }

    /**
     * Every list read here is bounded by MAX_IDS, whichever list it is.
     */
    private static List<String> readIds(FriendlyByteBuf buf) {
        int n = count(buf, MAX_IDS);
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.m_130277_());
        return out;
    }

    /**
     * Rejects a negative or oversized length before any allocation uses it; for example 70 with a
     * max of 64 throws IllegalStateException, which decode catches as a RuntimeException.
     */
    private static int count(FriendlyByteBuf buf, int max) {
        int n = buf.m_130242_();
        if (n < 0 || n > max) throw new IllegalStateException("bad count " + n);
        return n;
    }

    /**
     * Applies the packet on the queued work and marks it handled whether or not it was valid.
     */
    public static void handle(S2CArmoryData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            if (!msg.valid) return;   // keep the caches' last good value
            VRClientCache.armoryRows = msg.rows;
            VRClientCache.armoryGear = msg.gear;
            VRClientCache.armoryDefaults = msg.defaults;
            VRClientCache.armoryQuotes = msg.quotes;
            VRClientCache.armoryVillageSupplied = msg.villageSupplied;
            VRClientCache.armoryBestTier = msg.factionBestTier;
            VRClientCache.armoryCanEdit = msg.canEdit;
            VRClientCache.armoryCuriosEnabled = msg.curiosEnabled;
            VRClientCache.armoryCurioSlots = msg.curioSlots;
            // Set only after a valid packet has filled every armoury field, so once true the cache
            // holds a complete set.
            VRClientCache.hasArmory = true;
        });
        ctx.setPacketHandled(true);
    }
}
