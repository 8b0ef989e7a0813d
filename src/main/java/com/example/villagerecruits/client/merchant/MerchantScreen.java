/*
 * Client-side merchant screen that reads the latest merchant snapshot from MerchantClient.view and
 * turns button presses into C2S packets sent through VRNetwork.CHANNEL. The mode field picks the
 * tab: m_7856_ hands off to a per-tab init method that builds the buttons, and m_88315_ draws the
 * matching text at the same row positions, which both get from the shared layout helpers navRowY,
 * listTop and rowH. Changing tab goes through setMode, which clears the widgets and runs m_7856_
 * again. The emerald amounts picked on the Trade and Buy tabs live only on the client, in the
 * targets and buyTargets maps, and are clamped against the current snapshot each time they are
 * read. Steppers for prices, caps, reserves, the floor and tax instead send the server a new
 * absolute value: the snapshot value plus the step.
 */
package com.example.villagerecruits.client.merchant;

import com.example.villagerecruits.client.ArmoryItemPicker;
import com.example.villagerecruits.network.C2SMerchantAutoSell;
import com.example.villagerecruits.network.C2SMerchantBuy;
import com.example.villagerecruits.network.C2SMerchantDeposit;
import com.example.villagerecruits.network.C2SMerchantOffer;
import com.example.villagerecruits.network.C2SMerchantOrder;
import com.example.villagerecruits.network.C2SMerchantSetEmeraldFloor;
import com.example.villagerecruits.network.C2SMerchantSetPrice;
import com.example.villagerecruits.network.C2SMerchantSetRecruitTax;
import com.example.villagerecruits.network.C2SMerchantSetReserve;
import com.example.villagerecruits.network.C2SMerchantTrade;
import com.example.villagerecruits.network.C2SMerchantWithdraw;
import com.example.villagerecruits.network.S2CMerchantData;
import com.example.villagerecruits.network.VRNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

@OnlyIn(Dist.CLIENT)
public class MerchantScreen extends Screen {

    /** Trade = player sells materials to the village (pick emeralds, see
     *  materials given). Buy = player buys from the village (pick emeralds,
     *  see what they fetch). Prices = edit prices and deposit/withdraw
     *  emeralds (reached via Manage). TAX = extra emeralds other members pay
     *  to buy recruits from you. */
    private enum Mode { TRADE, BUY, PRICES, STOCK, TAX, AUTOSELL, OFFERS, GOODS }
    /**
     * Each new screen instance starts on the Trade tab. Only setMode changes this field, and every
     * change rebuilds all buttons.
     */
    private Mode mode = Mode.TRADE;

    /** Per-key desired emerald count when selling (Trade mode). */
    private final Map<String, Integer> targets = new HashMap<>();

    // Row height bounds; with few rows they stay at the max.
    private static final int ROW_H_MAX = 12;
    /**
     * Lower bound used by rowH. Once a list has too many rows to fit the band at this height, rows
     * stop shrinking and the list runs past that band.
     */
    private static final int ROW_H_MIN = 9;
    /**
     * Muted colour for the loading text, the subtitles and secondary labels.
     */
    private static final int SUBTEXT = 0xB8D4F0;

    /**
     * Fixed title text. The per-merchant title from the snapshot is drawn separately in m_88315_.
     */
    public MerchantScreen() { super(Component.m_237113_("Village Merchant")); }

    /**
     * Clamps the stored sell target for this row to 0..sellEmeralds and always writes the clamped
     * value back. A stale target therefore shrinks once the merchant can pay less. For example, a
     * stored 20 with sellEmeralds 12 becomes 12 in the map and is returned.
     */
    private int targetFor(S2CMerchantData.Row r) {
        // A negative sellEmeralds counts as 0, so the target is forced to 0.
        int max = Math.max(0, r.sellEmeralds());
        int t = targets.getOrDefault(r.key(), 0);
        if (t > max) t = max;
        if (t < 0) t = 0;
        targets.put(r.key(), t);
        return t;
    }

    /**
     * Looks up how many units the player gives for a given emerald count in the row's cumulative
     * table. Entry k holds the units for k+1 emeralds, and counts past the table use its last
     * entry. For example, with cum {3, 6, 10} and 5 emeralds, idx is min(5, 3) - 1 = 2, which
     * gives 10.
     */
    private static int unitsForTarget(S2CMerchantData.Row r, int emeralds) {
        int[] cum = r.cumUnits();
        // A missing table or a zero or negative emerald count gives 0 units. This also covers an
        // empty table, where idx would be -1.
        if (cum == null || emeralds <= 0) return 0;
        int idx = Math.min(emeralds, cum.length) - 1;
        return idx >= 0 ? cum[idx] : 0;
    }

    /**
     * Returns whatever snapshot MerchantClient.view holds at call time. It can be null, so the
     * callers here check for that before reading rows.
     */
    private S2CMerchantData view() { return MerchantClient.view; }

    /**
     * Public hook that only calls m_232761_. The mode and both target maps are left untouched, so
     * the selected tab and the picked amounts survive it.
     */
    public void onDataUpdated() { this.m_232761_(); }

    // ---- layout math ----
    private int headerH() { return 46; }

    /** Centres the whole content block (title + column header + rows)
     *  vertically on screen, but never higher than the minimum nav row. */
    private int navRowY() {
        // Uses contentH, which budgets 12 pixels per row, not the possibly smaller rowH.
        int wanted = contentH();
        // 46 - 12 + 2 = 36. Because the title is drawn at navRowY - 34, this keeps the title at y
        // 2 or lower.
        int minNav = headerH() - 12 + 2;
        // For example, on a 240-high screen with 10 rows outside PRICES, contentH is 46 + 16 + 120
        // + 34 = 216. That gives (240 - 216) / 2 + 46 = 58, which beats the minimum of 36. If the
        // content is taller than the screen, the minimum wins and the block pins near the top.
        return Math.max(minNav, (this.f_96544_ - wanted) / 2 + headerH());
    }

    /**
     * Rows start 16 pixels below the nav row, which is the height of the nav buttons placed at
     * navRowY.
     */
    private int listTop() { return navRowY() + 16; }

    private int contentH() {
        // Reserves space for at least one row, so an empty list still leaves room for the
        // placeholder text drawn at listTop + 4.
        return headerH() + 16 + Math.max(1, rowCount()) * 12 + footerH();
    }

    /**
     * Depends on the current mode, so all layout derived from it changes on every setMode. Before
     * any data has arrived it returns 0.
     */
    private int rowCount() {
        S2CMerchantData v = view();
        if (v == null) return 0;
        return switch (mode) {
            case TAX -> v.taxRows.size();
            case GOODS -> v.goodsRows.size();
            // Buy mode lists the materials (identical to the Trade list) plus,
            // below them, the made goods.
            case BUY -> v.rows.size() + v.goodsRows.size();
            default -> v.rows.size();
        };
    }

    /**
     * Splits the vertical space left between listTop and the footer evenly over the rows, within
     * 9..12 pixels.
     */
    private int rowH() {
        int n = rowCount();
        // No rows, which includes no data, uses the full height. This also avoids the division
        // below.
        if (n <= 0) return ROW_H_MAX;
        // For example, on a 240-high screen with footer 34 and listTop 74, the band is 240 - 8 -
        // 34 - 74 = 124. Ten rows give 12 each; twenty rows give 6, which is raised to the minimum
        // of 9.
        int band = Math.max(ROW_H_MIN, this.f_96544_ - 8 - footerH() - listTop());
        int fit = band / n;
        return Math.max(ROW_H_MIN, Math.min(ROW_H_MAX, fit));
    }

    private int footerH() {
        // The Prices tab needs the taller footer for its deposit and floor rows under the list.
        return mode == Mode.PRICES ? 78 : 34;
    }

    /** Truncate a display name to fit {@code maxPx}, ending in "...". */
    private String fitName(String name, int maxPx) {
        // A null name draws as an empty string, not "null".
        if (name == null) return "";
        // The width check compares the font's m_92895_ measure of the name against the pixel
        // budget.
        if (this.f_96547_.m_92895_(name) <= maxPx) return name;
        // Keeps as much of the name as fits in maxPx less the width of "...", so the suffix still
        // fits. A budget narrower than "..." cuts the name to nothing and leaves only the suffix.
        String cut = this.f_96547_.m_92834_(name, Math.max(0, maxPx - this.f_96547_.m_92895_("...")));
        return cut + "...";
    }

    // Footer rows: Close just under the rows (clamped on-screen).
    private int closeY(int rowsBottom) { return Math.min(rowsBottom + 8, this.f_96544_ - 24); }
    /** Deposit/withdraw buttons: a small fixed gap under the rows. */
    private int depositRowY(int rowsBottom) { return rowsBottom + 14; }
    /** Trade-reserve floor row: a fixed gap BELOW the deposit row. */
    private int floorRowY(int by) { return by + 22; }

    /**
     * Builds the buttons for the current mode. setMode calls it again after clearing the widgets,
     * so each init method must add the full set of buttons for its tab.
     */
    @Override
    protected void m_7856_() {
        S2CMerchantData v = view();
        // With no snapshot, no buttons are added and m_88315_ shows "Loading...".
        if (v == null) return;                       // stray reopen with no data
        int cx = this.f_96543_ / 2;
        int listTop = listTop();
        // n is always the material count, even in modes where rowCount counts other lists. The
        // init methods that take n use it only to walk v.rows.
        int n = v.rows.size();
        // Uses rowCount, so on Buy this includes the goods rows, and the Close button lands below
        // them too.
        int rowsBottom = listTop + rowCount() * rowH();
        // The merchant entity id is captured once here and baked into every button's packet. A
        // later snapshot with a different id only takes effect after the buttons are rebuilt.
        int id = v.merchantEntityId;

        if (mode == Mode.TAX) { initTax(v, cx, listTop, id); return; }

        if (mode == Mode.GOODS) { initGoods(v, cx, listTop, rowsBottom, id); return; }

        if (mode == Mode.BUY) { initBuy(v, cx, listTop, rowsBottom, id, n); return; }

        if (mode == Mode.TRADE) { initTrade(v, cx, listTop, rowsBottom, id, n); return; }

        if (mode == Mode.OFFERS) { initOffers(v, cx, listTop, rowsBottom, id, n); return; }

        if (mode == Mode.PRICES) { initPrices(v, cx, listTop, rowsBottom, id, n); return; }

        if (mode == Mode.STOCK) { initStock(v, cx, listTop, rowsBottom, id, n); return; }

        // Every other mode returns above, so only AUTOSELL reaches this call.
        initAutoSell(v, cx, listTop, rowsBottom, id, n);
    }

    /**
     * The four steppers only move the local emerald target for the row; nothing is sent until Sell
     * is pressed. The y - 1 offset lines up the 11-high buttons with the row text that m_88315_
     * draws at y.
     */
    private void initTrade(S2CMerchantData v, int cx, int listTop, int rowsBottom, int id, int n) {
        for (int i = 0; i < n; i++) {
            S2CMerchantData.Row r = v.rows.get(i);
            int y = listTop + i * rowH();
            // Steps of 8 and 1 emeralds. adjustTarget clamps each step to 0..sellEmeralds, so
            // pressing « at 3 lands on 0.
            this.m_142416_(new ExtendedButton(cx + 18, y - 1, 13, 11,
                    Component.m_237113_("«"), b -> adjustTarget(r.key(), -8)));
            this.m_142416_(new ExtendedButton(cx + 32, y - 1, 13, 11,
                    Component.m_237113_("‹"), b -> adjustTarget(r.key(), -1)));
            this.m_142416_(new ExtendedButton(cx + 46, y - 1, 13, 11,
                    Component.m_237113_("›"), b -> adjustTarget(r.key(), 1)));
            this.m_142416_(new ExtendedButton(cx + 60, y - 1, 13, 11,
                    Component.m_237113_("»"), b -> adjustTarget(r.key(), 8)));
            this.m_142416_(new ExtendedButton(cx + 76, y - 1, 42, 11,
                    Component.m_237113_("Sell"), b -> sell(id, r.key())));
        }
        // The Manage entry to the Prices tab only appears when the snapshot marks a leader view.
        // Otherwise the lone Buy button is centred.
        if (v.leaderView) {
            this.m_142416_(new ExtendedButton(cx - 92, navRowY(), 90, 16,
                    Component.m_237113_("Manage »"), b -> setMode(Mode.PRICES)));
            this.m_142416_(new ExtendedButton(cx + 2, navRowY(), 90, 16,
                    Component.m_237113_("Buy »"), b -> setMode(Mode.BUY)));
        } else {
            this.m_142416_(new ExtendedButton(cx - 45, navRowY(), 90, 16,
                    Component.m_237113_("Buy »"), b -> setMode(Mode.BUY)));
        }
        // Close goes through m_7379_ like every other Close here. Its y comes from closeY, which
        // keeps it at least 24 pixels above the screen bottom.
        this.m_142416_(new ExtendedButton(cx - 40, closeY(rowsBottom), 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /**
     * Material rows use the same button positions as Trade, but they drive buyTargets and send a
     * buy. Goods rows sit below them in the same list.
     */
    private void initBuy(S2CMerchantData v, int cx, int listTop, int rowsBottom, int id, int n) {
        // Top section: materials bought from the village, same steppers as Trade.
        for (int i = 0; i < n; i++) {
            S2CMerchantData.Row r = v.rows.get(i);
            int y = listTop + i * rowH();
            this.m_142416_(new ExtendedButton(cx + 18, y - 1, 13, 11,
                    Component.m_237113_("«"), b -> adjustBuyTarget(r.key(), -8)));
            this.m_142416_(new ExtendedButton(cx + 32, y - 1, 13, 11,
                    Component.m_237113_("‹"), b -> adjustBuyTarget(r.key(), -1)));
            this.m_142416_(new ExtendedButton(cx + 46, y - 1, 13, 11,
                    Component.m_237113_("›"), b -> adjustBuyTarget(r.key(), 1)));
            this.m_142416_(new ExtendedButton(cx + 60, y - 1, 13, 11,
                    Component.m_237113_("»"), b -> adjustBuyTarget(r.key(), 8)));
            this.m_142416_(new ExtendedButton(cx + 76, y - 1, 42, 11,
                    Component.m_237113_("Buy"), b -> buy(id, r.key())));
        }
        // Below the materials: made goods in stock. No steppers: each press
        // buys exactly ONE.
        for (int i = 0; i < v.goodsRows.size(); i++) {
            S2CMerchantData.GoodsRow g = v.goodsRows.get(i);
            // Out-of-stock goods get no button. The loop index still advances, so each button
            // keeps the same slot that renderGoodsRows draws its row in.
            if (g.made() <= 0) continue;
            // Goods rows are numbered after the n materials, matching the offset that m_88315_
            // passes to renderGoodsRows.
            int y = listTop + (n + i) * rowH();
            // Sends the four-argument C2SMerchantBuy with a count of 1 and true, unlike the
            // three-argument form that buy uses for materials.
            this.m_142416_(new ExtendedButton(cx + 76, y - 1, 42, 11,
                    Component.m_237113_("Buy 1"),
                    b -> VRNetwork.CHANNEL.sendToServer(
                            new C2SMerchantBuy(id, g.itemId(), 1, true))));
        }
        // Buy only links back to the Trade tab.
        this.m_142416_(new ExtendedButton(cx - 45, navRowY(), 90, 16,
                Component.m_237113_("« Sell"), b -> setMode(Mode.TRADE)));
        this.m_142416_(new ExtendedButton(cx - 40, closeY(rowsBottom), 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /**
     * Goods tab: production orders, each with cap steppers, price steppers
     * (if makeable) and a button to stop making it. New orders are picked with
     * the Armory item picker.
     */
    private void initGoods(S2CMerchantData v, int cx, int listTop, int rowsBottom, int id) {
        // One row per production order. The steppers read stepGoods at press time, so holding
        // Shift while clicking moves the value by 10.
        for (int i = 0; i < v.goodsRows.size(); i++) {
            S2CMerchantData.GoodsRow g = v.goodsRows.get(i);
            int y = listTop + i * rowH();

            // Cap steppers sit on both sides of the made/cap readout that renderGoodsRows centres
            // at cx - 25.
            this.m_142416_(new ExtendedButton(cx - 56, y - 1, 12, 11,
                    Component.m_237113_("-"), b -> adjustCap(id, g.itemId(), -stepGoods())));
            this.m_142416_(new ExtendedButton(cx - 6, y - 1, 12, 11,
                    Component.m_237113_("+"), b -> adjustCap(id, g.itemId(), stepGoods())));

            // Price steppers are only built for makeable orders. For the others, renderGoodsRows
            // writes the refusal text where the price would be.
            if (g.makeable()) {
                // PRICE: steppers either side of the price readout.
                this.m_142416_(new ExtendedButton(cx + 14, y - 1, 12, 11,
                    Component.m_237113_("‹"), b -> adjustGoodPrice(id, g.itemId(), -stepGoods())));
                this.m_142416_(new ExtendedButton(cx + 64, y - 1, 12, 11,
                    Component.m_237113_("›"), b -> adjustGoodPrice(id, g.itemId(), stepGoods())));
            }

            // Cancel. Setting the cap to 0 keeps what is already made on the shelf.
            ExtendedButton rm = new ExtendedButton(cx + 84, y - 1, 14, 11,
                Component.m_237113_("§cx"),
                b -> VRNetwork.CHANNEL.sendToServer(
                        new C2SMerchantOrder(id, g.itemId(), 0, 0)));
            // Sends field 0 with value 0, the same cap update as adjustCap, so cancelling is
            // setting the cap to 0.
            rm.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Stop making this. Anything already made stays on the shelf.")));
            this.m_142416_(rm);
        }

        // Goods is reached from Offers and links back to it.
        this.m_142416_(new ExtendedButton(cx - 124, navRowY(), 58, 16,
                Component.m_237113_("« Offers"), b -> setMode(Mode.OFFERS)));
        // Opens the item picker. The chosen item is sent as a new order with cap 1.
        ExtendedButton add = new ExtendedButton(cx - 62, navRowY(), 120, 16,
                Component.m_237113_("+ Make an item"), b -> addOrder(id));
        add.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Pick an item and your villages will make it from their own materials and keep it in stock for sale.\n"
                + "They only ever spend materials ABOVE your reserves, so your troops are armed first, and they make one at a time.\n"
                + "Anything your Armory could buy for a soldier can be made here - including modded gear, if you have researched what it needs.")));
        this.m_142416_(add);
        this.m_142416_(new ExtendedButton(cx - 40, closeY(rowsBottom), 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /** Quantity step for production rows: Shift = 10. */
    private static int stepGoods() { return Screen.m_96638_() ? 10 : 1; }

    /**
     * Finds the order in the snapshot and sends field 0 (cap) as the snapshot cap plus delta,
     * floored at 0. For example, cap 3 with Shift-minus sends 0. An item not found in the snapshot
     * sends nothing.
     */
    private void adjustCap(int id, String itemId, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        for (S2CMerchantData.GoodsRow g : v.goodsRows) {
            if (!g.itemId().equals(itemId)) continue;
            VRNetwork.CHANNEL.sendToServer(new C2SMerchantOrder(id, itemId, 0,
                    Math.max(0, g.cap() + delta)));
            return;
        }
    }

    /**
     * Sends field 1 (price) as the snapshot price plus delta, floored at 1, so a price can never
     * be stepped to 0. For example, price 4 with Shift-minus sends 1.
     */
    private void adjustGoodPrice(int id, String itemId, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        for (S2CMerchantData.GoodsRow g : v.goodsRows) {
            if (!g.itemId().equals(itemId)) continue;
            VRNetwork.CHANNEL.sendToServer(new C2SMerchantOrder(id, itemId, 1,
                    Math.max(1, g.price() + delta)));
            return;
        }
    }

    /**
     * Replaces this screen with ArmoryItemPicker via m_91152_. The third argument supplies this
     * same screen instance, so the picker can hand back the original screen with its mode and
     * targets intact.
     */
    private void addOrder(int id) {
        Minecraft mc = Minecraft.m_91087_();
        // A named copy of this, used only inside the supplier lambda.
        MerchantScreen self = this;
        mc.m_91152_(new ArmoryItemPicker("Pick an item for your villages to make and sell",
                itemId -> VRNetwork.CHANNEL.sendToServer(
                        new C2SMerchantOrder(id, itemId, 0, 1)),   // new orders start at 1
                () -> self));
    }

    /**
     * OFFERS: per row a BUY toggle, a SELL toggle, the ‹ › price stepper, and
     * "x" to drop an EXTRA row. "+ Add material" adds a material picked from
     * an item.
     */
    private void initOffers(S2CMerchantData v, int cx, int listTop, int rowsBottom, int id, int n) {
        // Each toggle sends the negation of the flag read from the row captured when the buttons
        // were built. Its colour, green for on and red for off, comes from that same row.
        for (int i = 0; i < n; i++) {
            S2CMerchantData.Row r = v.rows.get(i);
            int y = listTop + i * rowH();
            // Compact toggles so the name keeps the row: BUY (pay players for
            // it) and SELL (offer it for sale). Label states the state.
            ExtendedButton buyBtn = new ExtendedButton(cx - 64, y - 1, 34, 11,
                    Component.m_237113_(r.buyOn() ? "§aBuy" : "§cBuy"),
                    b -> toggleBuy(id, r.key(), !r.buyOn()));
            // Buy toggle: whether merchants buy this material from players.
            buyBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Whether your merchants take this off a player's hands for emeralds.")));
            this.m_142416_(buyBtn);

            // Sell toggle: whether players may buy this material from merchants.
            ExtendedButton sellBtn = new ExtendedButton(cx - 28, y - 1, 34, 11,
                    Component.m_237113_(r.shopOn() ? "§aSell" : "§cSell"),
                    b -> toggleShop(id, r.key(), !r.shopOn()));
            sellBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("Whether players may BUY this from your merchants.\n"
                    + "Never sold below your per-resource RESERVE (Stock tab) - the same floor auto-sell stops at, so the two cannot between them empty your stores.")));
            this.m_142416_(sellBtn);

            // The price steppers move by 1 around the price that m_88315_ centres at cx + 38.
            this.m_142416_(new ExtendedButton(cx + 10, y - 1, 14, 11,
                    Component.m_237113_("‹"), b -> adjustSellPrice(id, r.key(), -1)));
            this.m_142416_(new ExtendedButton(cx + 52, y - 1, 14, 11,
                    Component.m_237113_("›"), b -> adjustSellPrice(id, r.key(), 1)));
            // Only rows the snapshot flags as extra can be removed here.
            if (r.extra()) {
                ExtendedButton rm = new ExtendedButton(cx + 70, y - 1, 14, 11,
                        Component.m_237113_("§cx"), b -> removeExtra(id, r.key()));
                rm.m_257544_(Tooltip.m_257550_(Component.m_237113_("Remove this material from your merchants.")));
                this.m_142416_(rm);
            }
        }
        // Offers links back to Prices, and forward to Goods.
        this.m_142416_(new ExtendedButton(cx - 124, navRowY(), 58, 16,
                Component.m_237113_("« Prices"), b -> setMode(Mode.PRICES)));
        // Same picker flow as addOrder, but the picked item is sent as an offer with field 3 and
        // value 1.
        ExtendedButton add = new ExtendedButton(cx - 62, navRowY(), 120, 16,
                Component.m_237113_("+ Add material"), b -> addMaterial(id));
        add.m_257544_(Tooltip.m_257550_(Component.m_237113_("Pick an item from your inventory and your merchants start dealing in the material it is made of - modded metals included.\n"
                + "Anything your villages can actually STORE can be traded.")));
        this.m_142416_(add);
        this.m_142416_(new ExtendedButton(cx + 62, navRowY(), 62, 16,
                Component.m_237113_("Goods »"), b -> setMode(Mode.GOODS)));
        this.m_142416_(new ExtendedButton(cx - 40, closeY(rowsBottom), 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /**
     * Price steppers per material, then a deposit row, an emerald-floor row and the nav buttons.
     * The footer rows are placed from the list bottom, not from closeY, which is why footerH is
     * larger on this tab.
     */
    private void initPrices(S2CMerchantData v, int cx, int listTop, int rowsBottom, int id, int n) {
        for (int i = 0; i < n; i++) {
            S2CMerchantData.Row r = v.rows.get(i);
            int y = listTop + i * rowH();
            // Price steppers either side of the price; the name sits to the left.
            this.m_142416_(new ExtendedButton(cx - 34, y - 1, 16, 11,
                    Component.m_237113_("«"), b -> adjustPrice(id, r.key(), -8)));
            this.m_142416_(new ExtendedButton(cx - 16, y - 1, 16, 11,
                    Component.m_237113_("‹"), b -> adjustPrice(id, r.key(), -1)));
            this.m_142416_(new ExtendedButton(cx + 44, y - 1, 16, 11,
                    Component.m_237113_("›"), b -> adjustPrice(id, r.key(), 1)));
            this.m_142416_(new ExtendedButton(cx + 62, y - 1, 16, 11,
                    Component.m_237113_("»"), b -> adjustPrice(id, r.key(), 8)));
        }
        // Uses the same formula as the labels in m_88315_, so the Deposit and Withdraw captions
        // sit 10 pixels above these buttons.
        int by = depositRowY(listTop + rowCount() * rowH());
        this.m_142416_(new ExtendedButton(cx - 122, by, 38, 16,
                Component.m_237113_("+16"), b -> deposit(id, 16)));
        this.m_142416_(new ExtendedButton(cx - 82, by, 38, 16,
                Component.m_237113_("+64"), b -> deposit(id, 64)));
        // +All sends Integer.MAX_VALUE as the deposit amount.
        this.m_142416_(new ExtendedButton(cx - 42, by, 38, 16,
                Component.m_237113_("+All"), b -> deposit(id, Integer.MAX_VALUE)));
        // Withdrawals reuse C2SMerchantDeposit with a negative amount. -All sends
        // Integer.MIN_VALUE.
        this.m_142416_(new ExtendedButton(cx + 6, by, 38, 16,
                Component.m_237113_("-16"), b -> deposit(id, -16)));
        this.m_142416_(new ExtendedButton(cx + 46, by, 38, 16,
                Component.m_237113_("-64"), b -> deposit(id, -64)));
        this.m_142416_(new ExtendedButton(cx + 86, by, 38, 16,
                Component.m_237113_("-All"), b -> deposit(id, Integer.MIN_VALUE)));
        // Trade-reserve row, BELOW the deposit row: ‹ › step 16, « » step 64.
        int fy = floorRowY(by);
        // Floor steppers use steps of 64 and 16. The value is drawn between them at cx + 9.
        this.m_142416_(new ExtendedButton(cx - 34, fy, 14, 11,
                Component.m_237113_("«"), b -> adjustFloor(id, -64)));
        this.m_142416_(new ExtendedButton(cx - 18, fy, 14, 11,
                Component.m_237113_("‹"), b -> adjustFloor(id, -16)));
        this.m_142416_(new ExtendedButton(cx + 22, fy, 14, 11,
                Component.m_237113_("›"), b -> adjustFloor(id, 16)));
        this.m_142416_(new ExtendedButton(cx + 38, fy, 14, 11,
                Component.m_237113_("»"), b -> adjustFloor(id, 64)));
        this.m_142416_(new ExtendedButton(cx - 124, navRowY(), 48, 16,
                Component.m_237113_("« Trade"), b -> setMode(Mode.TRADE)));
        // The Tax, Stock and Auto tab links each appear only when the snapshot grants access.
        // Their x slots are fixed, so a missing one leaves a gap in the row.
        if (v.taxAccess) {
            this.m_142416_(new ExtendedButton(cx - 74, navRowY(), 48, 16,
                    Component.m_237113_("Tax »"), b -> setMode(Mode.TAX)));
        }
        if (v.stockAccess) {
            this.m_142416_(new ExtendedButton(cx - 24, navRowY(), 48, 16,
                    Component.m_237113_("Stock »"), b -> setMode(Mode.STOCK)));
        }
        if (v.autoSellAccess) {
            this.m_142416_(new ExtendedButton(cx + 26, navRowY(), 48, 16,
                    Component.m_237113_("Auto »"), b -> setMode(Mode.AUTOSELL)));
        }
        // Offers is always offered from Prices.
        this.m_142416_(new ExtendedButton(cx + 76, navRowY(), 48, 16,
                Component.m_237113_("Offers »"), b -> setMode(Mode.OFFERS)));
        // Close sits below the floor row, centred - never overlapping it.
        this.m_142416_(new ExtendedButton(cx - 40, fy + 13, 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /** Tax tab: per recruit type, steppers for the extra tax other members
     *  pay (‹ › step 1, « » step 8). */
    private void initTax(S2CMerchantData v, int cx, int listTop, int id) {
        // Rows come from taxRows, not v.rows. The nav button sits above the list and Close sits
        // below it.
        int n = v.taxRows.size();
        for (int i = 0; i < n; i++) {
            S2CMerchantData.TaxRow t = v.taxRows.get(i);
            // Tax steppers of 8 and 1 flank the "+tax" label that renderTaxRows centres at cx +
            // 59.
            int y = listTop + i * rowH();
            // The tax steppers, either side of the rate.
            String ty = t.type();
            this.m_142416_(new ExtendedButton(cx + 12, y - 1, 16, 11,
                    Component.m_237113_("«"), b -> adjustTax(id, ty, -8)));
            this.m_142416_(new ExtendedButton(cx + 30, y - 1, 16, 11,
                    Component.m_237113_("‹"), b -> adjustTax(id, ty, -1)));
            this.m_142416_(new ExtendedButton(cx + 72, y - 1, 16, 11,
                    Component.m_237113_("›"), b -> adjustTax(id, ty, 1)));
            this.m_142416_(new ExtendedButton(cx + 90, y - 1, 16, 11,
                    Component.m_237113_("»"), b -> adjustTax(id, ty, 8)));
        }
        // Recomputed from taxRows with at least one row, so Close clears the placeholder when the
        // list is empty.
        int rowsBottom = listTop + Math.max(1, n) * rowH();
        // Tax mode: nav row above the list, close below it.
        this.m_142416_(new ExtendedButton(cx - 40, navRowY(), 80, 16,
                Component.m_237113_("« Prices"), b -> setMode(Mode.PRICES)));
        this.m_142416_(new ExtendedButton(cx - 40, closeY(rowsBottom), 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /** Stock tab: per-resource reserve steppers (‹ › step 8, « » step 64)
     *  and a Take button to withdraw. */
    private void initStock(S2CMerchantData v, int cx, int listTop, int rowsBottom, int id, int n) {
        // Reserve steppers move by 64 and 8 around the reserve that m_88315_ centres at cx + 10.
        for (int i = 0; i < n; i++) {
            S2CMerchantData.Row r = v.rows.get(i);
            int y = listTop + i * rowH();
            // adjustReserve floors the result at 0, so « on a reserve of 20 sends 0.
            this.m_142416_(new ExtendedButton(cx - 32, y - 1, 14, 11,
                    Component.m_237113_("«"), b -> adjustReserve(id, r.key(), -64)));
            this.m_142416_(new ExtendedButton(cx - 16, y - 1, 14, 11,
                    Component.m_237113_("‹"), b -> adjustReserve(id, r.key(), -8)));
            this.m_142416_(new ExtendedButton(cx + 22, y - 1, 14, 11,
                    Component.m_237113_("›"), b -> adjustReserve(id, r.key(), 8)));
            this.m_142416_(new ExtendedButton(cx + 38, y - 1, 14, 11,
                    Component.m_237113_("»"), b -> adjustReserve(id, r.key(), 64)));
            // Take: withdraw 64 of this resource to the player (Shift = all).
            this.m_142416_(new ExtendedButton(cx + 58, y - 1, 48, 11,
                    Component.m_237113_("Take"),
                    b -> withdraw(id, r.key(), Screen.m_96638_() ? Integer.MAX_VALUE : 64)));
        }
        // Stock only links back to Prices.
        this.m_142416_(new ExtendedButton(cx - 40, navRowY(), 80, 16,
                Component.m_237113_("« Prices"), b -> setMode(Mode.PRICES)));
        this.m_142416_(new ExtendedButton(cx - 40, closeY(rowsBottom), 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /** Auto-Sell tab: the master Auto-Sell and Auto-Trade toggles + per-resource
     *  BUY cap, SELL threshold and on/off toggle. Steppers step 16, 256 with
     *  Shift; each amount is shown between its -/+ pair. */
    private void initAutoSell(S2CMerchantData v, int cx, int listTop, int rowsBottom, int id, int n) {
        // Per row: buy-cap steppers on the left, sell-threshold steppers in the middle and an
        // on/off toggle on the right. Each amount is centred between its pair by m_88315_.
        for (int i = 0; i < n; i++) {
            S2CMerchantData.Row r = v.rows.get(i);
            int y = listTop + i * rowH();
            // Buy cap: -/+ with the amount drawn between them.
            this.m_142416_(new ExtendedButton(cx - 62, y - 1, 12, 11,
                    Component.m_237113_("-"), b -> adjustBuyCap(id, r.key(), -stepAutoSell())));
            this.m_142416_(new ExtendedButton(cx - 30, y - 1, 12, 11,
                    Component.m_237113_("+"), b -> adjustBuyCap(id, r.key(), stepAutoSell())));
            // Sell threshold similarly, in the gap before the toggle.
            this.m_142416_(new ExtendedButton(cx + 4, y - 1, 12, 11,
                    Component.m_237113_("-"), b -> adjustSellThreshold(id, r.key(), -stepAutoSell())));
            this.m_142416_(new ExtendedButton(cx + 36, y - 1, 12, 11,
                    Component.m_237113_("+"), b -> adjustSellThreshold(id, r.key(), stepAutoSell())));
            // Per-resource on/off toggle on the right.
            this.m_142416_(new ExtendedButton(cx + 52, y - 1, 44, 11,
                    Component.m_237113_(r.autoSellOn() ? "§aOn" : "§cOff"),
                    b -> toggleAutoSellRes(id, r.key(), !r.autoSellOn())));
        }
        // Below the list, the nav row holds the back link and the two master toggles.
        this.m_142416_(new ExtendedButton(cx - 124, navRowY(), 46, 16,
                Component.m_237113_("« Prices"), b -> setMode(Mode.PRICES)));
        // The label and the value sent both come from the snapshot's autoSellMaster, so a press
        // sends the opposite of what is shown.
        this.m_142416_(new ExtendedButton(cx - 74, navRowY(), 96, 16,
                Component.m_237113_("Auto-Sell: " + (v.autoSellMaster ? "§aON" : "§cOFF")),
                b -> toggleAutoSellMaster(id, !v.autoSellMaster)));
        // Same pattern as the master toggle, but for autoTrade.
        ExtendedButton autoTradeBtn = new ExtendedButton(cx + 26, navRowY(), 98, 16,
                Component.m_237113_("Auto-Trade: " + (v.autoTrade ? "§aON" : "§cOFF")),
                b -> toggleAutoTrade(id, !v.autoTrade));
        autoTradeBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Automatically barter with nearby factions, AI included: your surplus for what your villages lack, at no emerald cost.\n"
                + "Off by default — it moves materials out of your stockpiles on its own.\n"
                + "Per-resource RESERVES still apply, so anything you have reserved is never traded away.")));
        this.m_142416_(autoTradeBtn);
        this.m_142416_(new ExtendedButton(cx - 40, closeY(rowsBottom), 80, 20,
                Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /** Auto-Sell step amount: ±16 by default, ±256 while Shift is held. */
    private static int stepAutoSell() { return Screen.m_96638_() ? 256 : 16; }

    /**
     * Sends field 0 of C2SMerchantAutoSell (buy cap) as the snapshot cap plus delta, floored at 0.
     * For example, cap 10 with -16 sends 0.
     */
    private void adjustBuyCap(int id, String key, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int next = Math.max(0, r.buyCap() + delta);
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantAutoSell(id, 0, key, next));
    }

    /**
     * Field 1 (sell threshold), built the same way as adjustBuyCap.
     */
    private void adjustSellThreshold(int id, String key, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int next = Math.max(0, r.sellThreshold() + delta);
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantAutoSell(id, 1, key, next));
    }

    /**
     * Field 2: the per-resource on/off flag, sent as 1 or 0.
     */
    private void toggleAutoSellRes(int id, String key, boolean on) {
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantAutoSell(id, 2, key, on ? 1 : 0));
    }

    /**
     * Field 3 is a master switch, so it sends an empty key.
     */
    private void toggleAutoSellMaster(int id, boolean on) {
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantAutoSell(id, 3, "", on ? 1 : 0));
    }

    /** Toggles automatic barter with nearby factions. */
    private void toggleAutoTrade(int id, boolean on) {
        // Field 4 also uses an empty key.
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantAutoSell(id, 4, "", on ? 1 : 0));
    }

    /** BUY mode keeps its own emerald targets, independent of the sell
     *  targets of Trade mode. */
    private final Map<String, Integer> buyTargets = new HashMap<>();

    /**
     * Clamps the stored buy target to 0..buyableEmeralds. Unlike targetFor, it writes back only
     * when clamping changed the value, so an untouched row adds no map entry.
     */
    private int buyTargetFor(S2CMerchantData.Row r) {
        int max = Math.max(0, r.buyableEmeralds());
        int t = buyTargets.getOrDefault(r.key(), 0);
        int clamped = Math.max(0, Math.min(max, t));
        if (clamped != t) buyTargets.put(r.key(), clamped);
        return clamped;
    }

    /**
     * A linear count: units per emerald times emeralds, with negative inputs counting as 0. For
     * example, 4 per emerald at a target of 5 gives 20. The sell side instead reads a cumulative
     * table.
     */
    private int unitsForBuyTarget(S2CMerchantData.Row r, int emeralds) {
        return Math.max(0, r.buyUnitsPer()) * Math.max(0, emeralds);
    }

    /**
     * Only the local target moves; nothing is sent until buy. The clamp here repeats
     * buyTargetFor's range, so the result always stays within 0..buyableEmeralds.
     */
    private void adjustBuyTarget(String key, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int max = Math.max(0, r.buyableEmeralds());
        buyTargets.put(key, Math.max(0, Math.min(max, buyTargetFor(r) + delta)));
    }

    /**
     * Sends the clamped target as the emerald amount. A zero target, or a key missing from the
     * snapshot, sends nothing.
     */
    private void buy(int id, String key) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int t = buyTargetFor(r);
        if (t <= 0) return;
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantBuy(id, key, t));
    }

    // ---- shop-offer editing (Offers mode) ----

    private void toggleShop(int id, String key, boolean on) {
        // C2SMerchantOffer field 1: shop on/off.
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantOffer(id, key, 1, on ? 1 : 0));
    }

    /**
     * Field 2: whether merchants buy this material from players.
     */
    private void toggleBuy(int id, String key, boolean on) {
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantOffer(id, key, 2, on ? 1 : 0));
    }

    /**
     * Sends field 0 (price). A missing or zero price counts as 1 before the step, and the result
     * is floored at 1. For example, price 0 with -1 sends 1, and price 5 with +1 sends 6.
     */
    private void adjustSellPrice(int id, String key, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int next = Math.max(1, (r.shopPrice() > 0 ? r.shopPrice() : 1) + delta);
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantOffer(id, key, 0, next));
    }

    /**
     * Field 3 with value 0. addMaterial uses the same field with value 1.
     */
    private void removeExtra(int id, String key) {
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantOffer(id, key, 3, 0));
    }

    /**
     * Same picker flow as addOrder: the screen is replaced by the picker, which gets this instance
     * back through the supplier.
     */
    private void addMaterial(int id) {
        Minecraft mc = Minecraft.m_91087_();
        MerchantScreen self = this;
        mc.m_91152_(new ArmoryItemPicker("Pick a material for your merchant to trade in",
            itemId -> VRNetwork.CHANNEL.sendToServer(
                    new C2SMerchantOffer(id, itemId, 3, 1)),   // 3 = ADD
            () -> self));
    }

    /**
     * Both target maps are kept across tab changes. Only the widgets are cleared by m_169413_ and
     * rebuilt by m_7856_ for the new mode.
     */
    private void setMode(Mode m) {
        this.mode = m;
        this.m_169413_();
        this.m_7856_();
    }

    /**
     * Reads the clamped target at press time, so the amount sent never exceeds the snapshot's
     * sellEmeralds. A target of 0 sends nothing.
     */
    private void sell(int id, String key) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int target = targetFor(r);
        if (target <= 0) return;
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantTrade(id, key, target));
    }

    /**
     * For example, with sellEmeralds 12 and a target of 10, » gives min(12, 18) = 12, and « from 3
     * gives max(0, -5) = 0.
     */
    private void adjustTarget(String key, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int max = Math.max(0, r.sellEmeralds());
        int next = Math.max(0, Math.min(max, targetFor(r) + delta));
        targets.put(key, next);
    }

    /**
     * The amount goes to the server as given. It may be negative, or one of the Integer extremes
     * used for All.
     */
    private void deposit(int id, int amount) {
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantDeposit(id, amount));
    }

    /**
     * Units are sent as given, which means 64, or Integer.MAX_VALUE while Shift is held.
     */
    private void withdraw(int id, String key, int units) {
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantWithdraw(id, key, units));
    }

    /**
     * Same base rule as adjustSellPrice: a non-positive price counts as 1, and the result never
     * drops below 1. m_88315_ displays the same fallback.
     */
    private void adjustPrice(int id, String key, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int base = r.editablePrice() > 0 ? r.editablePrice() : 1;
        int next = Math.max(1, base + delta);
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantSetPrice(id, key, next));
    }

    /** Step the merchant's spendable floor by {@code delta} emeralds (clamped at
     *  0). */
    private void adjustFloor(int id, int delta) {
        // Works from the snapshot floor, not the held emeralds. For example, a floor of 16 with «
        // (-64) sends 0.
        S2CMerchantData v = view();
        if (v == null) return;
        int next = Math.max(0, v.merchantEmeraldFloor + delta);
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantSetEmeraldFloor(id, next));
    }

    /**
     * Finds the recruit type by a linear scan of taxRows, then clamps the new tax to 0..taxMax
     * from the snapshot. For example, tax 5 with » and taxMax 10 sends 10.
     */
    private void adjustTax(int id, String type, int delta) {
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.TaxRow t = null;
        for (S2CMerchantData.TaxRow r : v.taxRows) if (r.type().equals(type)) { t = r; break; }
        if (t == null) return;
        int next = Math.max(0, Math.min(v.taxMax, t.tax() + delta));
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantSetRecruitTax(id, type, next));
    }

    /** Step a village's per-resource reserve by {@code delta} (clamped at 0). */
    private void adjustReserve(int id, String key, int delta) {
        // Floors at 0. For example, a reserve of 8 with ‹ (-8) sends 0.
        S2CMerchantData v = view();
        if (v == null) return;
        S2CMerchantData.Row r = rowByKey(v, key);
        if (r == null) return;
        int next = Math.max(0, r.reserve() + delta);
        VRNetwork.CHANNEL.sendToServer(new C2SMerchantSetReserve(id, key, next));
    }

    /**
     * First row with a matching key, or null if none. Every caller returns without sending when it
     * gets null.
     */
    private static S2CMerchantData.Row rowByKey(S2CMerchantData v, String key) {
        for (S2CMerchantData.Row r : v.rows) if (r.key().equals(key)) return r;
        return null;
    }

    /**
     * Draws the header, then the rows for the current mode, then calls super last so the buttons
     * are drawn over the text.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Drawn before the data check, so the loading state also gets it.
        this.m_280273_(g);
        S2CMerchantData v = view();
        int cx = this.f_96543_ / 2;
        // For example, navRowY 58 gives 58 - 46 + 12 = 24. The title is drawn there, the emerald
        // line at +12 and the subtitle at +24.
        int top = navRowY() - headerH() + 12;   // content block top

        // No snapshot yet: show the loading text, still run super, and skip everything else.
        if (v == null) {
            g.m_280137_(this.f_96547_, "Loading...", cx, top + 20, SUBTEXT);
            super.m_88315_(g, mouseX, mouseY, pt);
            return;
        }
        g.m_280137_(this.f_96547_, v.title, cx, top, 0xFFFFFF);
        String em;
        // A negative emerald count means unlimited. The text then depends on whether the merchant
        // belongs to a player faction.
        if (v.merchantEmeralds < 0) {
            em = v.playerFaction ? "Emeralds: ∞ (cheat mode)" : "Emeralds: ∞ (AI mints them)";
        } else if (v.merchantEmeraldFloor > 0) {
            // Show both the total held AND what's spendable above the reserve,
            // so the floor's effect ("villagers keep this") is visible at a glance.
            int spendable = Math.max(0, v.merchantEmeralds - v.merchantEmeraldFloor);
            // For example, 100 held with a floor of 30 shows "(spendable 70)". The max keeps the
            // figure at 0 when the floor is above the total.
            em = "Merchant emeralds: " + v.merchantEmeralds + " §7(spendable " + spendable + ")";
        } else {
            em = "Merchant emeralds: " + v.merchantEmeralds;
        }
        g.m_280137_(this.f_96547_, em, cx, top + 12, 0x55FF55);
        // Only the subtitle changes at war. The init methods do not read canTrade, so the buttons
        // are still built.
        if (!v.canTrade) {
            g.m_280137_(this.f_96547_,
                    "You are at war with this village — cannot trade.", cx, top + 24, 0xFF5555);
        } else {
            // The switch has a case for each of the eight modes, so no default branch is needed.
            String sub = switch (mode) {
                case TRADE -> "Pick emeralds with «‹ ›»: left number = materials given → emeralds/max.";
                case GOODS -> "Your villages MAKE these and keep them in stock (Shift ±10).";
                case BUY -> "Buying FROM the village: pick emeralds with «‹ ›», see what they fetch.";
                case PRICES -> "Set prices, deposit emeralds · Trade reserve = emeralds kept unspent.";
                case TAX -> "Extra emeralds other members pay to buy recruits (you pay half/base).";
                case STOCK -> "Set a reserve (village won't spend below it) · Take = withdraw (Shift = all).";
                case AUTOSELL -> "§eBuy cap§7 = stop buying above · §bSell§7 = auto-sell surplus (Shift ±256).";
                case OFFERS -> "Toggle what your merchants buy and sell · price = units given per emerald.";
            };
            g.m_280137_(this.f_96547_, sub, cx, top + 24, SUBTEXT);
        }

        int listTop = listTop();
        // Goods draws its own rows and returns, so the material loop below never runs on this tab.
        if (mode == Mode.GOODS) { renderGoodsRows(g, v, cx, listTop, 0, true); super.m_88315_(g, mouseX, mouseY, pt); return; }
        // Tax draws its own rows too.
        if (mode == Mode.TAX) {
            renderTaxRows(g, v, cx, listTop);
            super.m_88315_(g, mouseX, mouseY, pt);
            return;
        }
        // Shared row loop for every mode that lists materials. Each case must place its text to
        // match the x positions of that mode's buttons.
        for (int i = 0; i < v.rows.size(); i++) {
            S2CMerchantData.Row r = v.rows.get(i);
            int y = listTop + i * rowH();

            switch (mode) {
                case BUY -> {
                    // Name on the left, truncated to fit.
                    g.m_280056_(this.f_96547_, "§6" + fitName(r.display(), 54), cx - 118, y, 0xFFD700, false);

                    // The exchange math, right of the name.
                    int max = Math.max(0, r.buyableEmeralds());
                    // Reading the target here also clamps the stored value in buyTargets once the
                    // spare emeralds drop.
                    int t = buyTargetFor(r);
                    String info;
                    // Checked in order: a row with no units per emerald is not sold, a row with
                    // nothing spare shows the rate only, and otherwise the units for the target
                    // appear next to target/max.
                    if (r.buyUnitsPer() <= 0) info = "§8not sold";
                    else if (max <= 0) info = "§f" + r.buyUnitsPer() + "§7/em §8(none spare)";
                    else info = "§f" + r.buyUnitsPer() + "§7/em §a" + unitsForBuyTarget(r, t)
                            + "§7←§e" + t + "§7/§e" + max;
                    g.m_280056_(this.f_96547_, info, cx - 60, y, 0xFFFFFF, false);
                }
                case TRADE -> {
                    // Name on the left, truncated to fit.
                    g.m_280056_(this.f_96547_, "§6" + fitName(r.display(), 54), cx - 118, y, 0xFFD700, false);

                    // Trade info right of the name. Left number = units
                    // GIVEN; steppers step EMERALDS.
                    int max = Math.max(0, r.sellEmeralds());
                    // targetFor always writes back, so each frame also clamps the stored sell
                    // target to the current snapshot.
                    int t = targetFor(r);
                    String info;
                    // A negative rate marks the row as closed, ahead of every other check.
                    if (r.unitsPerEmerald() < 0) info = "§cclosed";
                    else if (max <= 0) info = "§f" + r.unitsPerEmerald() + "§7/em §8(have " + r.playerUnits() + ")";
                    else {
                        // For example, with cum {3, 6, 10}, a target of 2 and max 3, this draws 6
                        // units → 2/3.
                        int cost = unitsForTarget(r, t);
                        info = "§f" + r.unitsPerEmerald() + "§7/em §b" + cost + "§7→§a" + t + "§7/§e" + max;
                    }
                    g.m_280056_(this.f_96547_, info, cx - 60, y, 0xFFFFFF, false);
                }
                case OFFERS -> {
                    // Name and stock on the left; price between the price steppers.
                    String tail = " (" + r.factionStock() + ")";
                    // The name gets what is left of 56 pixels after the stock suffix, but never
                    // less than 20. A wide stock count can therefore push the text past 56.
                    int room = Math.max(20, 56 - this.f_96547_.m_92895_(tail));
                    g.m_280056_(this.f_96547_, "§6" + fitName(r.display(), room) + " §7(" + r.factionStock() + ")",
                            cx - 124, y, 0xFFD700, false);
                    String sp = r.shopPrice() > 0 ? "§f" + r.shopPrice() : "§8—";
                    g.m_280137_(this.f_96547_, sp, cx + 38, y, 0xFFFFFF);
                }
                case PRICES -> {
                    // Name on the left; price centred between the steppers.
                    g.m_280056_(this.f_96547_, fitName(r.display(), 84), cx - 110, y, 0xFFD700, false);
                    // Shows 1 for a missing or zero price, matching the base that adjustPrice
                    // steps from.
                    int price = r.editablePrice() > 0 ? r.editablePrice() : 1;
                    g.m_280137_(this.f_96547_, "§f" + price + " §7/em", cx + 22, y, 0xFFFFFF);
                }
                case STOCK -> {
                    // Name and stock on the left; reserve centred between its steppers.
                    String stockTail = " (" + r.factionStock() + ")";
                    // Same budgeting as the Offers case, with 84 pixels for the name plus the
                    // stock suffix.
                    int stockRoom = Math.max(20, 84 - this.f_96547_.m_92895_(stockTail));
                    g.m_280056_(this.f_96547_, fitName(r.display(), stockRoom) + " §b(" + r.factionStock() + ")",
                            cx - 110, y, 0xFFD700, false);
                    // A zero or negative reserve is shown as a grey 0.
                    String rv = r.reserve() > 0 ? "§e" + r.reserve() : "§70";
                    g.m_280137_(this.f_96547_, rv, cx + 10, y, 0xFFFFFF);
                }
                case AUTOSELL -> {
                    // Name and stock on the left; buy cap and sell threshold
                    // centred between their -/+ pairs.
                    String asTail = " (" + r.factionStock() + ")";
                    // A 66-pixel budget for the name plus the stock suffix on this tab.
                    int asRoom = Math.max(20, 66 - this.f_96547_.m_92895_(asTail));
                    g.m_280056_(this.f_96547_, "§6" + fitName(r.display(), asRoom) + " §7(" + r.factionStock() + ")",
                            cx - 124, y, 0xFFD700, false);
                    // Zero or negative amounts show a dash for both the cap and the threshold.
                    String bc = r.buyCap() > 0 ? "§e" + r.buyCap() : "§8—";
                    g.m_280137_(this.f_96547_, bc, cx - 40, y, 0xFFFFFF);
                    String st = r.sellThreshold() > 0 ? "§b" + r.sellThreshold() : "§8—";
                    g.m_280137_(this.f_96547_, st, cx + 26, y, 0xFFFFFF);
                }
                // GOODS and TAX return before the loop. Every remaining mode has a case above.
                default -> {} // other modes return earlier
            }
        }

        // BUY mode also lists the made goods in stock, below the materials.
        if (mode == Mode.BUY) renderGoodsRows(g, v, cx, listTop, v.rows.size(), false);

        // v.rows.size() equals rowCount on this tab, so this y matches the one initPrices used for
        // the buttons.
        if (mode == Mode.PRICES) {
            int by = depositRowY(listTop + v.rows.size() * rowH());
            g.m_280056_(this.f_96547_, "§eDeposit", cx - 122, by - 10, 0xFFFF55, false);
            g.m_280056_(this.f_96547_, "Withdraw", cx + 6, by - 10, SUBTEXT, false);
            int fy = floorRowY(by);
            g.m_280056_(this.f_96547_, "§7Trade reserve", cx - 122, fy + 1, SUBTEXT, false);
            // The floor value is drawn between the floor steppers, with a grey 0 when no floor is
            // set.
            String fv = v.merchantEmeraldFloor > 0 ? "§e" + v.merchantEmeraldFloor : "§70";
            g.m_280137_(this.f_96547_, fv, cx + 9, fy + 1, 0xFFFFFF);
        }
        super.m_88315_(g, mouseX, mouseY, pt);
    }

    /** Render the GOODS rows. {@code offset} is the index of the FIRST goods
     *  row within the list (0 in GOODS mode, after the materials in BUY mode);
     *  {@code editing} shows the stock tally and price readout (GOODS tab)
     *  versus the read-only shelf view of in-stock goods (BUY tab). */
    private void renderGoodsRows(GuiGraphics g, S2CMerchantData v,
                                 int cx, int listTop, int offset, boolean editing) {
        // On the Goods tab an empty list gets a hint. On Buy nothing is drawn.
        if (v.goodsRows.isEmpty()) {
            // Only the dedicated GOODS page needs an explanation; on BUY the
            // materials list above already fills the space.
            if (editing)
                g.m_280137_(this.f_96547_, "No production orders \u2014 add one below.", cx, listTop + 4, SUBTEXT);
            return;
        }
        for (int i = 0; i < v.goodsRows.size(); i++) {
            S2CMerchantData.GoodsRow gr = v.goodsRows.get(i);
            // Skips out-of-stock goods on Buy without renumbering, which matches the button slots
            // that initBuy left for them.
            if (!editing && gr.made() <= 0) continue;   // BUY tab: only in-stock goods
            // offset shifts goods below the materials. It is 0 on the Goods tab.
            int y = listTop + (offset + i) * rowH();
            g.m_280056_(this.f_96547_, "§6" + fitName(gr.display(), editing ? 64 : 56),
                    cx - 124, y, 0xFFD700, false);
            if (editing) {
                // Unmakeable orders show the server's refusal text, or a fixed fallback when it is
                // null or empty.
                if (!gr.makeable()) {
                    // Not makeable: show the reason in place of the tally.
                    String why = gr.refusal() != null && !gr.refusal().isEmpty()
                            ? gr.refusal() : "cannot be made";
                    g.m_280056_(this.f_96547_, "§c" + fitName(why, 120), cx - 44, y, 0xFF5555, false);
                } else {
                // "made / cap" = current shelf stock / how many may be in stock.
                g.m_280137_(this.f_96547_, "§a" + gr.made() + "§7/§e" + gr.cap(),
                        cx - 25, y, 0xFFFFFF);
                // Price readout between the price steppers of initGoods.
                g.m_280137_(this.f_96547_, "§f" + gr.price() + "§7em", cx + 45, y, 0xFFFFFF);
                }
            } else {
                // Read-only shelf line on Buy: price each and how many are ready.
                g.m_280056_(this.f_96547_, "§f" + gr.price() + "§7em each §8(" + gr.made() + " ready)",
                        cx - 60, y, 0xFFFFFF, false);
            }
        }
    }

    /** TAX mode rows: type name + leader/member patrol and hire costs + the tax. */
    private void renderTaxRows(GuiGraphics g, S2CMerchantData v, int cx, int listTop) {
        // An empty tax list shows a placeholder instead of rows.
        if (v.taxRows.isEmpty()) {
            g.m_280137_(this.f_96547_, "No buyable recruit types.", cx, listTop + 4, SUBTEXT);
            return;
        }
        for (int i = 0; i < v.taxRows.size(); i++) {
            S2CMerchantData.TaxRow t = v.taxRows.get(i);
            int y = listTop + i * rowH();
            // Integer halving. For example, patrolBase 15 gives the leader 7, and with tax 3
            // another member pays 10.
            int pLeader = t.patrolBase() / 2;      // leader's cost of a patrol recruit
            int pMember = pLeader + t.tax();       // what another member pays
            // Hire costs add the same tax to the leader's base. For example, a base of 20 with tax
            // 3 gives 23.
            int hLeader = t.leaderHireBase();      // leader's cost of a HIRED soldier
            int hMember = hLeader + t.tax();       // what another member pays to hire
            String info = "§6" + t.display()
                    + " §7p§a" + pLeader + "§7/§e" + pMember
                    + " §7h§a" + hLeader + "§7/§e" + hMember;
            g.m_280056_(this.f_96547_, info, cx - 110, y, 0xFFFFFF, false);
            // Tax rate centred between the tax steppers.
            g.m_280137_(this.f_96547_, "§f+" + t.tax(), cx + 59, y, 0xFFFFFF);
        }
    }

    /**
     * Always returns false from m_7043_.
     */
    @Override
    public boolean m_7043_() { return false; }
}
