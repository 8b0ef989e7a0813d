/*
 * Builds a snapshot of one merchant's trade screen on the server, sends it to one player, and
 * rebuilds it on the client. send takes MerchantTradeEngine's view, adds crafted-goods orders and
 * recruit tax rows when the faction and config allow, and sends the result only to the viewer.
 * encode writes a format number, the header fields and three counted lists; decode checks that
 * number first and reads the lists with bounded counts. A wrong format or any read error produces
 * an instance with valid false instead of an exception. handle passes the result to MerchantClient
 * on the client thread.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.client.merchant.MerchantClient;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantOrders;
import com.example.villagerecruits.economy.merchant.MerchantPricing;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.RecruitBuyPricing;
import com.example.villagerecruits.events.ExtraClassesCompat;
import com.example.villagerecruits.faction.VillageFaction;
import com.talhanation.workers.entities.MerchantEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server → client view of a merchant's trade screen: the trade rows, the
 * recruit tax rows, the crafted-goods rows and the header flags.
 */
public class S2CMerchantData {

    /**
     * Mirrors MerchantTradeEngine.Row field for field; cumUnits may be null on the server side and
     * is sent as an empty array.
     */
    public record Row(String key, String display, int category, int unitsPerEmerald,
                      int editablePrice, int playerUnits, int factionStock,
                      int reserve, int sellEmeralds, int[] cumUnits,
                      int buyCap, int sellThreshold, boolean autoSellOn,
                      int buyUnitsPer, int buyableEmeralds, int shopPrice,
                      boolean shopOn, boolean buyOn, boolean extra) {}
    /**
     * The tax is the faction's current setting for this recruit type; both base values are clamped
     * to zero or more in send.
     */
    public record TaxRow(String type, String display, int tax, int patrolBase,
                         int leaderHireBase) {}

    /** A crafted-goods order row; {@code refusal} is empty when there is none. */
    public record GoodsRow(String itemId, String display, int cap, int made,
                           int price, boolean makeable, String refusal) {}

    public final boolean playerFaction;
    public final boolean leaderView;
    public final boolean stockAccess;
    public final boolean canTrade;
    public final boolean taxAccess;
    public final boolean autoSellAccess;
    public final boolean autoSellMaster;
    public final boolean autoTrade;
    /**
     * Taken from config and sent even when taxAccess is false.
     */
    public final int taxMax;
    public final int merchantEmeralds;
    public final int merchantEmeraldFloor;
    public final int merchantEntityId;
    public final String title;
    public final int category;
    /** Whether the client should open the screen. */
    public final boolean open;
    public final List<Row> rows;
    public final List<TaxRow> taxRows;
    /** Crafted-goods orders of the merchant's faction. */
    public final List<GoodsRow> goodsRows;
    /** False when decoding failed or the payload format didn't match {@link #FORMAT}. */
    public final boolean valid;

    /**
     * Written first by encode and compared first by decode; a payload with a different number is
     * dropped whole, so a change to the wire layout needs a new number on both ends.
     */
    private static final int FORMAT = 4;

    /**
     * The public constructor always sets valid to true; only invalid() builds an instance with
     * valid false, through the private constructor.
     */
    public S2CMerchantData(boolean playerFaction, boolean leaderView, boolean stockAccess, boolean canTrade,
                           boolean taxAccess, boolean autoSellAccess, boolean autoSellMaster,
                           boolean autoTrade, int taxMax, int merchantEmeralds,
                           int merchantEmeraldFloor, int merchantEntityId, String title,
                           int category, boolean open, List<Row> rows,
                           List<TaxRow> taxRows,
                           List<GoodsRow> goodsRows) {
        this(playerFaction, leaderView, stockAccess, canTrade, taxAccess, autoSellAccess, autoSellMaster,
                autoTrade, taxMax, merchantEmeralds, merchantEmeraldFloor, merchantEntityId, title, category,
                open, rows, taxRows, goodsRows, true);
    }

    private S2CMerchantData(boolean playerFaction, boolean leaderView, boolean stockAccess, boolean canTrade,
                            boolean taxAccess, boolean autoSellAccess, boolean autoSellMaster,
                            boolean autoTrade, int taxMax, int merchantEmeralds,
                            int merchantEmeraldFloor, int merchantEntityId, String title,
                            int category, boolean open, List<Row> rows,
                            List<TaxRow> taxRows,
                            List<GoodsRow> goodsRows, boolean valid) {
        this.valid = valid;
        this.playerFaction = playerFaction;
        this.leaderView = leaderView;
        this.stockAccess = stockAccess;
        this.canTrade = canTrade;
        this.taxAccess = taxAccess;
        this.autoSellAccess = autoSellAccess;
        this.autoSellMaster = autoSellMaster;
        this.autoTrade = autoTrade;
        this.taxMax = taxMax;
        this.merchantEmeralds = merchantEmeralds;
        this.merchantEmeraldFloor = merchantEmeraldFloor;
        this.merchantEntityId = merchantEntityId;
        this.title = title;
        this.category = category;
        this.open = open;
        this.rows = rows;
        this.taxRows = taxRows;
        this.goodsRows = goodsRows;
    }

    /** Assemble the view off the live merchant and send it to the viewer. */
    public static void send(ServerLevel level, ServerPlayer viewer,
                            MerchantEntity m, boolean open) {
        // The view is built once, and every header flag and row below is read from it.
        MerchantTradeEngine.View v = MerchantTradeEngine.buildView(level, viewer, m);
        List<Row> rows = new ArrayList<>();
        for (MerchantTradeEngine.Row r : v.rows()) {
            rows.add(new Row(r.key(), r.display(), r.category(), r.unitsPerEmerald(), r.editablePrice(),
                    r.playerUnits(), r.factionStock(), r.reserve(), r.sellEmeralds(),
                    r.cumUnits(), r.buyCap(), r.sellThreshold(), r.autoSellOn(),
                    r.buyUnitsPer(), r.buyableEmeralds(), r.shopPrice(),
                    r.shopOn(), r.buyOn(), r.extra()));
        }
        // Goods orders are listed only for player factions with the shop enabled.
        List<GoodsRow> goodsRows = new ArrayList<>();
        // Orders are listed only when this faction counts as a player faction and the merchant
        // shop is enabled in config; otherwise goodsRows stays empty.
        VillageFaction orderFaction = MerchantTradeEngine.factionOf(m);
        if (MerchantPricing.isPlayerFaction(orderFaction)
                && VRConfig.COMMON.MERCHANT_SHOP_ENABLED.get()) {
            for (MerchantOrders.Order o : MerchantOrders.ordersOf(level, orderFaction)) {
                // A leader gets the order cap in the cap slot, while anyone else gets the made
                // count there, e.g. cap 64 and made 10 arrive as 64/10 for a leader and as 10/10
                // for others.
                boolean leader = v.leaderView();
                goodsRows.add(new GoodsRow(o.itemId(), o.display(),
                        leader ? o.cap() : o.made(), o.made(), o.price(),
                        o.makeable(), o.refusal() == null ? "" : o.refusal()));
            }
        }
        // All three must hold, e.g. a leader of a non-player faction, or any viewer when the buy
        // tax is off in config, gets no tax rows.
        boolean taxAccess = v.leaderView() && v.playerFaction()
                && VRConfig.COMMON.RECRUIT_BUY_TAX_ENABLED.get();
        int taxMax = VRConfig.COMMON.RECRUIT_TAX_MAX.get();
        List<TaxRow> taxRows = new ArrayList<>();
        if (taxAccess) {
            VillageFaction faction = MerchantTradeEngine.factionOf(m);
            // fid stays null when the merchant has no faction; it is only used for the per-type
            // tax lookup.
            String fid = faction != null ? faction.id : null;
            // Tax rows only for player factions.
            if (MerchantPricing.isPlayerFaction(faction)) {
            // One row per labelled recruit type that passes the filters below.
            for (Map.Entry<String, String> e : RecruitBuyPricing.LABELS.entrySet()) {
                String type = e.getKey();
                // Types with a negative leader hire base are skipped entirely, so the clamps below
                // only ever see a base of zero or more for leaderHireBase.
                if (RecruitBuyPricing.leaderHireBaseFor(type) < 0) continue; // no leader hire base
                // Captain and siege engineer rows need their class mods installed.
                if ("captain".equals(type)
                        && !ExtraClassesCompat.CAPTAIN_MOD_PRESENT) continue;
                if ("siege_engineer".equals(type)
                        && !ExtraClassesCompat.SIEGE_MOD_PRESENT) continue;
                // The tax comes from MerchantData for this faction id; a negative patrol base is
                // sent as 0.
                taxRows.add(new TaxRow(type, e.getValue(),
                        MerchantData.recruitTaxFor(fid, type),
                        Math.max(0, RecruitBuyPricing.patrolBaseFor(type)),
                        Math.max(0, RecruitBuyPricing.leaderHireBaseFor(type))));
            }
            }
        }
        S2CMerchantData msg = new S2CMerchantData(v.playerFaction(), v.leaderView(), v.stockAccess(),
                v.canTrade(), taxAccess, v.autoSellAccess(), v.autoSellMaster(), v.autoTrade(),
                taxMax, v.merchantEmeralds(), v.merchantEmeraldFloor(), v.merchantEntityId(),
                v.title(), v.category(), open, rows, taxRows, goodsRows);
        // Sent to the viewer only, never to other players near the merchant.
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), msg);
    }

    public void encode(FriendlyByteBuf buf) {
        // Format comes first so decode can reject a mismatched layout before reading anything
        // else.
        buf.m_130130_(FORMAT);
        buf.writeBoolean(playerFaction);
        buf.writeBoolean(leaderView);
        buf.writeBoolean(stockAccess);
        buf.writeBoolean(canTrade);
        buf.writeBoolean(taxAccess);
        buf.writeBoolean(autoSellAccess);
        buf.writeBoolean(autoSellMaster);
        buf.writeBoolean(autoTrade);
        buf.m_130130_(taxMax);
        // merchantEmeralds and merchantEntityId go through writeInt, so negatives such as the -1
        // placeholder survive, while the emerald floor is clamped, e.g. -4 is sent as 0.
        buf.writeInt(merchantEmeralds);
        buf.m_130130_(Math.max(0, merchantEmeraldFloor));
        buf.writeInt(merchantEntityId);
        buf.m_130070_(title);
        buf.m_130130_(category);
        buf.writeBoolean(open);
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130070_(r.key());
            buf.m_130070_(r.display());
            buf.m_130130_(r.category());
            // unitsPerEmerald and editablePrice also use writeInt and keep their sign; the other
            // counts go through m_130130_ and are read back with m_130242_.
            buf.writeInt(r.unitsPerEmerald());
            buf.writeInt(r.editablePrice());
            buf.m_130130_(r.playerUnits());
            buf.m_130130_(r.factionStock());
            buf.m_130130_(r.reserve());
            buf.m_130130_(r.sellEmeralds());
            // A null array is sent as length 0, so the client always gets a non-null, possibly
            // empty array.
            int[] cum = r.cumUnits() != null ? r.cumUnits() : new int[0];
            buf.m_130130_(cum.length);
            for (int u : cum) buf.m_130130_(u);
            buf.m_130130_(Math.max(0, r.buyCap()));
            buf.m_130130_(Math.max(0, r.sellThreshold()));
            buf.writeBoolean(r.autoSellOn());
            buf.m_130130_(Math.max(0, r.buyUnitsPer()));
            buf.m_130130_(Math.max(0, r.buyableEmeralds()));
            buf.m_130130_(Math.max(0, r.shopPrice()));
            buf.writeBoolean(r.shopOn());
            buf.writeBoolean(r.buyOn());
            buf.writeBoolean(r.extra());
        }
        // Goods rows come before tax rows on the wire, though the constructor takes them in the
        // other order; read follows the wire order.
        buf.m_130130_(goodsRows.size());
        for (GoodsRow g : goodsRows) {
            buf.m_130070_(g.itemId());
            buf.m_130070_(g.display());
            buf.m_130130_(Math.max(0, g.cap()));
            buf.m_130130_(Math.max(0, g.made()));
            buf.m_130130_(Math.max(0, g.price()));
            buf.writeBoolean(g.makeable());
            // A null refusal is sent as an empty string, matching the GoodsRow rule that empty
            // means no refusal.
            buf.m_130070_(g.refusal() == null ? "" : g.refusal());
        }
        buf.m_130130_(taxRows.size());
        for (TaxRow t : taxRows) {
            buf.m_130070_(t.type());
            buf.m_130070_(t.display());
            buf.m_130130_(t.tax());
            buf.m_130130_(t.patrolBase());
            buf.m_130130_(t.leaderHireBase());
        }
    }

    private static S2CMerchantData invalid(FriendlyByteBuf buf) {
        // Skipping the remaining bytes consumes the whole payload even when reading stopped
        // partway, so leftover bytes stay behind only if none were left to skip.
        if (buf.readableBytes() > 0) buf.skipBytes(buf.readableBytes());
        // Placeholder: every flag false, merchant emeralds and entity id -1, empty title and
        // lists, valid false.
        return new S2CMerchantData(false, false, false, false, false, false, false, false, 0, -1, 0,
                -1, "", 0, false, new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), false);
    }

    public static S2CMerchantData decode(FriendlyByteBuf buf) {
        try {
            // A wrong format number is caught before any field is read.
            if (buf.m_130242_() != FORMAT) return invalid(buf);
            return read(buf);
        } catch (RuntimeException e) {
            return invalid(buf);
        }
    }

    private static int count(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // A count that is negative, or larger than the bytes still left, cannot be filled and is
        // rejected before any list or array is sized from it, e.g. 1000 with 40 bytes left throws.
        if (n < 0 || n > buf.readableBytes()) {
            throw new IllegalArgumentException("bad count " + n);
        }
        return n;
    }

    /**
     * Called only after decode has read the format number; from there on it mirrors encode field
     * for field.
     */
    private static S2CMerchantData read(FriendlyByteBuf buf) {
        boolean playerFaction = buf.readBoolean();
        boolean leaderView = buf.readBoolean();
        boolean stockAccess = buf.readBoolean();
        boolean canTrade = buf.readBoolean();
        boolean taxAccess = buf.readBoolean();
        boolean autoSellAccess = buf.readBoolean();
        boolean autoSellMaster = buf.readBoolean();
        boolean autoTrade = buf.readBoolean();
        int taxMax = buf.m_130242_();
        int emeralds = buf.readInt();
        int emeraldFloor = buf.m_130242_();
        int entityId = buf.readInt();
        String title = buf.m_130277_();
        int category = buf.m_130242_();
        boolean open = buf.readBoolean();
        int n = count(buf);
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String rKey = buf.m_130277_();
            String rDisplay = buf.m_130277_();
            int rCat = buf.m_130242_();
            int upe = buf.readInt();
            int editable = buf.readInt();
            int playerUnits = buf.m_130242_();
            int factionStock = buf.m_130242_();
            int reserve = buf.m_130242_();
            int sellEmeralds = buf.m_130242_();
            int cumLen = count(buf);
            // The array is sized only from a count that has passed the check in count(), so a
            // bogus length throws before allocation.
            int[] cum = new int[cumLen];
            for (int j = 0; j < cumLen; j++) cum[j] = buf.m_130242_();
            int buyCap = buf.m_130242_();
            int sellThreshold = buf.m_130242_();
            boolean autoSellOn = buf.readBoolean();
            int buyUnitsPer = buf.m_130242_();
            int buyableEmeralds = buf.m_130242_();
            int shopPrice = buf.m_130242_();
            boolean shopOn = buf.readBoolean();
            boolean buyOn = buf.readBoolean();
            boolean extra = buf.readBoolean();
            rows.add(new Row(rKey, rDisplay, rCat, upe, editable, playerUnits, factionStock,
                    reserve, sellEmeralds, cum, buyCap, sellThreshold, autoSellOn,
                    buyUnitsPer, buyableEmeralds, shopPrice, shopOn, buyOn, extra));
        }
        int gn = count(buf);
        List<GoodsRow> goodsRows = new ArrayList<>();
        for (int i = 0; i < gn; i++) {
            // Arguments are evaluated left to right, so these inline reads follow the encode
            // order: item id, display, cap, made, price, makeable, refusal.
            goodsRows.add(new GoodsRow(buf.m_130277_(), buf.m_130277_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.m_130277_()));
        }
        int tn = count(buf);
        List<TaxRow> taxRows = new ArrayList<>();
        for (int i = 0; i < tn; i++) {
            taxRows.add(new TaxRow(buf.m_130277_(), buf.m_130277_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_()));
        }
        // Goes through the public constructor, so a fully read payload always has valid true.
        return new S2CMerchantData(playerFaction, leaderView, stockAccess, canTrade, taxAccess,
                autoSellAccess, autoSellMaster, autoTrade, taxMax, emeralds, emeraldFloor,
                entityId, title, category, open, rows, taxRows, goodsRows);
    }

    public static void handle(S2CMerchantData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // DistExecutor runs MerchantClient.accept only on the client side, and enqueueWork puts
        // that call on the main game thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> MerchantClient.accept(msg)));
        ctx.setPacketHandled(true);
    }
}
