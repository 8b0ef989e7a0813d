package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.workers.entities.MerchantEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Player ↔ merchant trading, priced off the faction's stock via
 * {@link MerchantPricing}.
 *
 * <p><b>SELL</b> — the player hands over goods the faction needs and receives
 * emeralds. Dynamic rate: each exchange leaves the faction with more of the
 * good, and the rate follows the grown stock. If the player lacks enough goods
 * for one emerald the sale is refused ({@link Result#NO_GOODS}).</p>
 *
 * <p><b>BUY</b> — the player hands over emeralds and receives goods the
 * faction can sell ({@link Result#NO_STOCK} when nothing is sellable).</p>
 *
 * <p>The resource is <em>chosen</em> by the player, not auto-picked.</p>
 */
public final class MerchantTradeEngine {
    private MerchantTradeEngine() {}

    public enum Result { OK, AT_WAR, CLOSED, NO_GOODS, NO_EMERALDS, NONE_CHOSEN, INVALID, NO_STOCK, PLAYER_BROKE }

    /**
     * One row of the trade screen, computed live.
     *
     * <p>{@code cumUnits[i]} is the total number of units it takes to get
     * {@code i+1} emeralds, including the escalation within one trade.</p>
     */
    public record Row(String key, String display, int category,
                      int unitsPerEmerald, int editablePrice, int playerUnits,
                      int factionStock, int reserve, int sellEmeralds,
                      int[] cumUnits,
                      int buyCap, int sellThreshold, boolean autoSellOn,
                      int buyUnitsPer, int buyableEmeralds,
                      int shopPrice, boolean shopOn, boolean buyOn,
                      boolean extra) {}

    /** The whole trade screen, in one self-consistent snapshot. */
    public record View(boolean playerFaction, boolean leaderView, boolean stockAccess,
                       boolean canTrade, int merchantEmeralds, int merchantEmeraldFloor,
                       int merchantEntityId, String title, int category,
                       boolean autoSellAccess, boolean autoSellMaster, boolean autoTrade,
                       List<Row> rows) {}

    /** Emeralds actually available to trade — treasury minus the protected
     *  floor. Infinite purses report {@code Integer.MAX_VALUE}. */
    public static int tradeBudget(MerchantEntity merchant, boolean playerFaction) {
        if (infinitePurse(factionOf(merchant), playerFaction)) return Integer.MAX_VALUE;
        return Math.max(0, countEmeralds(merchant) - MerchantData.emeraldFloorFor(merchant.m_20148_()));
    }

    /** Merchants outside the player's village (and cheats on) never run dry. */
    public static boolean infinitePurse(VillageFaction faction, boolean playerFaction) {
        return !playerFaction || (faction != null && faction.cheatMode);
    }

    // ---------- faction + category ----------

    public static VillageFaction factionOf(MerchantEntity merchant) {
        String id = FactionTargeting.factionOf(merchant);
        return id == null ? null : VillageFactionManager.getFaction(id);
    }

    public static MerchantData.Cat categoryOf(MerchantEntity merchant) {
        MerchantData.Rec rec = MerchantData.recordByUuid(merchant.m_20148_());
        return (rec == null || rec.cat == null) ? MerchantData.Cat.MIXED : rec.cat;
    }

    /** Resources this category TRADES in (not which are currently needed). */
    public static List<MerchantResources.Res> tradedResources(MerchantData.Cat cat) {
        if (cat == MerchantData.Cat.BUILD) return MerchantResources.forCategory(MerchantResources.Category.BUILD);
        if (cat == MerchantData.Cat.WEAPON) return MerchantResources.forCategory(MerchantResources.Category.WEAPON);
        return MerchantResources.all();
    }

    /**
     * The goods a SPECIFIC faction trades, filtered to the merchant's category.
     */
    public static List<MerchantResources.Res> tradedResources(ServerLevel level, VillageFaction faction, MerchantData.Cat cat) {
        List<MerchantResources.Res> all = MerchantResources.tradeablesFor(level, faction);
        if (cat == MerchantData.Cat.MIXED) return all;
        boolean build = cat == MerchantData.Cat.BUILD;
        List<MerchantResources.Res> out = new ArrayList<>();
        for (MerchantResources.Res r : all) {
            if (r.isBuild() == build) out.add(r);
        }
        return out;
    }

    // ---------- the whole screen, live ----------

    public static View buildView(ServerLevel level, ServerPlayer viewer, MerchantEntity merchant) {
        VillageFaction faction = factionOf(merchant);
        boolean playerFaction = MerchantPricing.isPlayerFaction(faction);
        boolean leaderView = playerFaction && faction != null
                && com.example.villagerecruits.diplomacy.LeaderInteractionManager.isFactionLeader(viewer, faction.id);
        boolean stockAccess = leaderView && stockAccessEnabled();
        boolean canTrade = faction != null
                && !com.example.villagerecruits.entities.ai.FactionTargeting.atWar(
                        com.example.villagerecruits.entities.ai.FactionTargeting.factionOf(viewer), faction.id);
        int merchantEmeralds = infinitePurse(faction, playerFaction) ? -1 : countEmeralds(merchant);
        int merchantEmeraldFloor = playerFaction ? MerchantData.emeraldFloorFor(merchant.m_20148_()) : 0;
        MerchantData.Cat cat = categoryOf(merchant);
        boolean autoSellAccess = leaderView && VRConfig.COMMON.MERCHANT_AUTOSELL_ENABLED.get();
        boolean autoSellMaster = autoSellAccess && faction != null && MerchantData.autoSellMaster(faction.id);
        boolean autoTrade = faction != null && MerchantPricing.isPlayerFaction(faction)
                && MerchantData.autoTradeEnabled(faction.id);
        int emeraldBudget = tradeBudget(merchant, playerFaction);
        int viewerEmeralds = countPlayerEmeralds(viewer);

        List<Row> rows = new ArrayList<>();
        if (faction != null) {
            for (MerchantResources.Res res : tradedResources(level, faction, cat)) {
                // Only list goods that are currently needed.
                if (!MerchantResources.isNeeded(level, merchant.m_20183_(), res)) {
                    continue;
                }
                int stock = MerchantPricing.currentStock(faction, res);
                int upe = MerchantPricing.unitsPerEmerald(level, faction, res, stock);
                int editable = playerFaction ? MerchantData.priceFor(level, faction.id, res.key) : -1;
                int playerUnits = MerchantResources.countUnits(viewer.m_150109_(), res);
                int sellEmeralds = simulateEmeralds(level, faction, res, playerUnits, stock, emeraldBudget);
                int[] cumUnits = cumulativeUnits(level, faction, res, stock, sellEmeralds);
                int factionStock = (!stockAccess && !autoSellAccess) ? 0 : factionStockOf(faction, res);
                int reserve = stockAccess ? MerchantData.reserveFor(faction.id, res.key) : 0;
                int buyCap = autoSellAccess ? MerchantData.buyCapFor(faction.id, res.key) : 0;
                int sellThreshold = autoSellAccess ? MerchantData.sellThresholdFor(faction.id, res.key) : 0;
                boolean autoSellOn = autoSellAccess && MerchantData.autoSellResource(faction.id, res.key);
                int buyUpe = MerchantPricing.sellUnitsPerEmerald(level, faction, res, stock);
                int sellable = (buyUpe == -1) ? 0 : MerchantPricing.sellableUnits(level, faction, res);
                int buyableEmeralds = (buyUpe == -1) ? 0
                        : simulateBuyEmeralds(level, faction, res, stock, viewerEmeralds, sellable);
                // Leaders with stock or auto-sell access see the shop price.
                int shopPrice = playerFaction && (stockAccess || autoSellAccess)
                        ? MerchantData.sellPriceFor(level, faction.id, res.key) : 0;
                boolean shopOn = playerFaction && MerchantData.shopEnabled(faction.id, res.key);
                boolean buyOn = (faction.id == null) || MerchantData.buyEnabled(faction.id, res.key);
                boolean extra = playerFaction && MerchantData.extraResources(faction.id).contains(res.key);
                rows.add(new Row(res.key, res.display, res.category.ordinal(), upe, editable, playerUnits, factionStock, reserve, sellEmeralds, cumUnits, buyCap, sellThreshold, autoSellOn, buyUpe == -1 ? 0 : buyUpe, buyableEmeralds, shopPrice, shopOn, buyOn, extra));
            }
        }
        String title = merchant.m_7755_().getString();
        return new View(playerFaction, leaderView, stockAccess, canTrade, merchantEmeralds, merchantEmeraldFloor, merchant.m_19879_(), title, cat.ordinal(), autoSellAccess, autoSellMaster, autoTrade, rows);
    }

    // ---------- factions-tab leader access ----------

    /** Exact built-material units, or the equipment stock for a weapon/armor key. */
    public static int factionStockOf(VillageFaction faction, MerchantResources.Res res) {
        if (faction == null || res == null) return 0;
        return res.isBuild() ? VillageMaterialStock.get(faction, res.family)
                : VillageEquipmentStock.get(faction, res.key);
    }

    public static boolean stockAccessEnabled() {
        return VRConfig.COMMON.MERCHANT_LEADER_STOCK_ACCESS.get();
    }

    /**
     * Takes stock OUT of the faction: only from a merchant of the player's own
     * faction, only by that faction's leader, and only goods of the merchant's
     * category. Returns the number of units handed over.
     */
    public static int withdraw(ServerLevel level, ServerPlayer player, MerchantEntity merchant, String resKey, int units) {
        if (!stockAccessEnabled() || units <= 0) return 0;
        VillageFaction faction = factionOf(merchant);
        if (!MerchantPricing.isPlayerFaction(faction)) return 0;            // own village only
        if (!com.example.villagerecruits.diplomacy.LeaderInteractionManager.isFactionLeader(player, faction.id)) return 0;
        MerchantResources.Res res = MerchantResources.byKey(resKey);
        if (res == null) return 0;
        MerchantData.Cat cat = categoryOf(merchant);
        if (cat == MerchantData.Cat.BUILD && !res.isBuild()) return 0;      // builder stocks only building materials
        if (cat == MerchantData.Cat.WEAPON && res.isBuild()) return 0;      // weaponsmith stocks only kit
        Item item = withdrawalItem(res);
        if (item == null) return 0;
        int taken = res.isBuild() ? VillageMaterialStock.take(level, faction, res.family, units)
                : VillageEquipmentStock.take(level, faction, res.key, units);
        if (taken <= 0) return 0;
        giveItems(player, item, taken);
        return taken;
    }

    /**
     * The vanilla item a withdrawn good becomes: equipment maps to its weapon
     * item, built materials to one canonical block per family.
     */
    public static Item withdrawalItem(MerchantResources.Res res) {
        if (res == null) return null;
        if (!res.isBuild()) return MerchantResources.weaponItem(res.key);
        return switch (res.family) {
            case WOOD -> net.minecraft.world.item.Items.f_42647_;    // oak planks
            case STONE -> net.minecraft.world.item.Items.f_42594_;   // cobblestone
            case SAND -> net.minecraft.world.item.Items.f_41830_;    // sand
            case WOOL -> net.minecraft.world.item.Items.f_41870_;    // white wool
        };
    }

    private static void giveItems(ServerPlayer player, Item item, int count) {
        int max = item.m_7968_().m_41741_();
        int left = count;
        while (left > 0) {
            int n = Math.min(max, left);
            giveToPlayer(player, new ItemStack(item, n));
            left -= n;
        }
    }

    // ---------- sell ----------

    public static final class SellOutcome {
        public final Result result;
        public final int emeralds;
        /** Units involved, depending on the outcome: what was available on
            some failures, what was handed over on some successes; 0 otherwise. */
        public final int have;
        public final int perEmerald;
        public SellOutcome(Result result, int emeralds) { this(result, emeralds, 0, 0); }
        public SellOutcome(Result result, int emeralds, int have, int perEmerald) {
            this.result = result;
            this.emeralds = emeralds;
            this.have = have;
            this.perEmerald = perEmerald;
        }
    }

    /** Emeralds obtainable selling {@code available} units of {@code res}, dynamic. */
    public static int simulateEmeralds(ServerLevel level, VillageFaction faction, MerchantResources.Res res, int available, int startStock, int emeraldBudget) {
        int left = available, stock = startStock, e = 0;
        for (int i = 0; i < emeraldBudget; i++) {
            int upe = MerchantPricing.unitsPerEmerald(level, faction, res, stock);
            if (upe == -1 || left < upe) break;
            left -= upe;
            stock += upe;
            e++;
        }
        return e;
    }

    /** Units the player must hand over to sell {@code res} for {@code emeralds}, dynamic. */
    public static int unitsForEmeralds(ServerLevel level, VillageFaction faction, MerchantResources.Res res, int startStock, int emeralds) {
        int units = 0, stock = startStock;
        for (int i = 0; i < emeralds; i++) {
            int upe = MerchantPricing.unitsPerEmerald(level, faction, res, stock);
            if (upe == -1) break;
            units += upe;
            stock += upe;
        }
        return units;
    }

    /** Cumulative sell cost per emerald, accounting for stock growing with
     *  each exchange. Once the faction stops buying, the remaining entries
     *  repeat the last total. */
    public static int[] cumulativeUnits(ServerLevel level, VillageFaction faction, MerchantResources.Res res, int startStock, int emeralds) {
        int[] cum = new int[Math.max(0, emeralds)];
        int units = 0, stock = startStock;
        for (int e = 0; e < cum.length; e++) {
            int upe = MerchantPricing.unitsPerEmerald(level, faction, res, stock);
            if (upe == -1) {
                java.util.Arrays.fill(cum, e, cum.length, units);
                break;
            }
            units += upe;
            stock += upe;
            cum[e] = units;
        }
        return cum;
    }

    public static SellOutcome sell(ServerLevel level, ServerPlayer player, MerchantEntity merchant, String resKey, int desiredEmeralds) {
        VillageFaction faction = factionOf(merchant);
        if (faction == null) return new SellOutcome(Result.INVALID, 0);
        if (desiredEmeralds <= 0) return new SellOutcome(Result.NONE_CHOSEN, 0);
        // Factions at war don't trade.
        if (FactionTargeting.atWar(FactionTargeting.factionOf(player), faction.id)) return new SellOutcome(Result.AT_WAR, 0);
        MerchantResources.Res res = MerchantResources.byKey(resKey);
        if (res == null) return new SellOutcome(Result.INVALID, 0);
        // Only SELL what the faction trades — a player with a stone block in
        // their backpack must not be able to unload it on a weaponsmith.
        MerchantData.Cat cat = categoryOf(merchant);
        if (cat == MerchantData.Cat.BUILD && !res.isBuild()) return new SellOutcome(Result.INVALID, 0);
        if (cat == MerchantData.Cat.WEAPON && res.isBuild()) return new SellOutcome(Result.INVALID, 0);
        // Goods that aren't currently needed are not accepted.
        if (!MerchantResources.isNeeded(level, merchant.m_20183_(), res)) return new SellOutcome(Result.CLOSED, 0);

        boolean playerFaction = MerchantPricing.isPlayerFaction(faction);
        int emeraldBudget = tradeBudget(merchant, playerFaction);   // floor only holds inside the player's village
        int available = MerchantResources.countUnits(player.m_150109_(), res);
        int startStock = MerchantPricing.currentStock(faction, res);
        int maxEmeralds = simulateEmeralds(level, faction, res, available, startStock, emeraldBudget);
        int emeralds = Math.min(desiredEmeralds, maxEmeralds);
        int consumed = unitsForEmeralds(level, faction, res, startStock, emeralds);
        // Cannot raise even one emerald:
        //   * the faction buys none of this good          -> CLOSED;
        //   * the merchant has no emeralds left to pay     -> NO_EMERALDS;
        //   * not enough goods for one emerald             -> NO_GOODS, with what
        //     the player has and the per-emerald price.
        if (emeralds <= 0) {
            int upe0 = MerchantPricing.unitsPerEmerald(level, faction, res, startStock);
            if (upe0 == -1) return new SellOutcome(Result.CLOSED, 0);
            if (!infinitePurse(faction, playerFaction) && emeraldBudget <= 0) return new SellOutcome(Result.NO_EMERALDS, 0);
            return new SellOutcome(Result.NO_GOODS, 0, available, upe0);
        }

        int removed = MerchantResources.removeUnits(player.m_150109_(), res, consumed);
        if (removed <= 0) return new SellOutcome(Result.NO_GOODS, 0);
        if (removed < consumed) emeralds = simulateEmeralds(level, faction, res, removed, startStock, emeralds);   // pay for what came off
        if (res.isBuild()) VillageMaterialStock.add(level, faction, res.family, removed);
        else VillageEquipmentStock.add(level, faction, res.key, removed);
        if (!infinitePurse(faction, playerFaction)) removeEmeralds(merchant, emeralds);   // pay what was bought
        giveToPlayer(player, new ItemStack(Items.f_42616_, emeralds));
        return new SellOutcome(Result.OK, emeralds);
    }

    // ---------- buy ----------

    /** The player's emeralds — only these can be spent in a shop. */
    public static int countPlayerEmeralds(ServerPlayer player) {
        if (player == null) return 0;
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_41720_() == Items.f_42616_) n += s.m_41613_();
        }
        return n;
    }

    /** Emeralds the player can spend buying {@code res} with {@code playerEmeralds}, capped by sellable units. */
    public static int simulateBuyEmeralds(ServerLevel level, VillageFaction faction, MerchantResources.Res res, int startStock, int playerEmeralds, int sellableUnits) {
        int given = 0, stock = startStock, e = 0;
        for (int i = 0; i < playerEmeralds; i++) {
            int upe = MerchantPricing.sellUnitsPerEmerald(level, faction, res, stock);
            if (upe == -1 || given + upe > sellableUnits) break;
            given += upe;
            stock -= upe;
            e++;
        }
        return e;
    }

    /** Units received spending {@code emeralds} on {@code res}, dynamic. */
    public static int unitsForPurchase(ServerLevel level, VillageFaction faction, MerchantResources.Res res, int startStock, int emeralds) {
        int given = 0, stock = startStock;
        for (int i = 0; i < emeralds; i++) {
            int upe = MerchantPricing.sellUnitsPerEmerald(level, faction, res, stock);
            if (upe == -1) break;
            given += upe;
            stock -= upe;
        }
        return given;
    }

    public static SellOutcome buy(ServerLevel level, ServerPlayer player, MerchantEntity merchant, String resKey, int desiredEmeralds) {
        VillageFaction faction = factionOf(merchant);
        if (faction == null) return new SellOutcome(Result.INVALID, 0);
        if (desiredEmeralds <= 0) return new SellOutcome(Result.NONE_CHOSEN, 0);
        if (FactionTargeting.atWar(FactionTargeting.factionOf(player), faction.id)) return new SellOutcome(Result.AT_WAR, 0);
        MerchantResources.Res res = MerchantResources.byKey(resKey);
        if (res == null) return new SellOutcome(Result.INVALID, 0);
        MerchantData.Cat cat = categoryOf(merchant);
        if (cat == MerchantData.Cat.BUILD && !res.isBuild()) return new SellOutcome(Result.INVALID, 0);
        if (cat == MerchantData.Cat.WEAPON && res.isBuild()) return new SellOutcome(Result.INVALID, 0);

        int startStock = MerchantPricing.currentStock(faction, res);
        int upe0 = MerchantPricing.sellUnitsPerEmerald(level, faction, res, startStock);
        if (upe0 == -1) return new SellOutcome(Result.CLOSED, 0);
        int sellable = MerchantPricing.sellableUnits(level, faction, res);
        if (sellable < upe0) return new SellOutcome(Result.NO_STOCK, 0, sellable, upe0);

        int purse = countPlayerEmeralds(player);
        if (purse <= 0) return new SellOutcome(Result.PLAYER_BROKE, 0, sellable, upe0);
        int maxEmeralds = simulateBuyEmeralds(level, faction, res, startStock, purse, sellable);
        int emeralds = Math.min(desiredEmeralds, maxEmeralds);
        if (emeralds <= 0) return new SellOutcome(Result.NO_STOCK, 0, sellable, upe0);

        int units = unitsForPurchase(level, faction, res, startStock, emeralds);
        if (units <= 0) return new SellOutcome(Result.NO_STOCK, 0, sellable, upe0);
        int taken = res.isBuild() ? VillageMaterialStock.take(level, faction, res.family, units)
                : VillageEquipmentStock.take(level, faction, res.key, units);
        if (taken <= 0) return new SellOutcome(Result.NO_STOCK, 0, sellable, upe0);
        // Less may have been taken than modelled. Re-price to what was
        // ACTUALLY given so the player doesn't pay for goods they never got.
        if (taken < units) {
            while (emeralds > 0 && unitsForPurchase(level, faction, res, startStock, emeralds) > taken) emeralds--;
            if (emeralds <= 0) {
                // Not even one emerald's worth: return what was taken.
                if (res.isBuild()) VillageMaterialStock.add(level, faction, res.family, taken);
                else VillageEquipmentStock.addRefund(level, faction, res.key, taken);
                return new SellOutcome(Result.NO_STOCK, 0, sellable, upe0);
            }
        }
        if (!takeEmeralds(player, emeralds)) {
            if (res.isBuild()) VillageMaterialStock.add(level, faction, res.family, taken);
            else VillageEquipmentStock.addRefund(level, faction, res.key, taken);
            return new SellOutcome(Result.PLAYER_BROKE, 0, sellable, upe0);
        }
        Item item = withdrawalItem(res);           // same item mapping as leader withdrawal
        if (item == null) {
            if (res.isBuild()) VillageMaterialStock.add(level, faction, res.family, taken);
            else VillageEquipmentStock.addRefund(level, faction, res.key, taken);
            giveToPlayer(player, new ItemStack(Items.f_42616_, emeralds));
            return new SellOutcome(Result.INVALID, 0);
        }
        int paidFor = Math.min(taken, unitsForPurchase(level, faction, res, startStock, emeralds));
        if (paidFor < taken) {   // give what was paid for, return the rest
            if (res.isBuild()) VillageMaterialStock.add(level, faction, res.family, taken - paidFor);
            else VillageEquipmentStock.addRefund(level, faction, res.key, taken - paidFor);
        }
        giveItems(player, item, paidFor);
        depositEmeralds(merchant, emeralds);
        return new SellOutcome(Result.OK, emeralds, paidFor, upe0);
    }

    // ---------- shop: commissioned goods ----------

    /** Buy finished goods from the faction's shop. Priced per item off
     *  {@link MerchantOrders#priceOf}; sells only what was actually made. */
    public static SellOutcome buyGood(ServerLevel level, ServerPlayer player, MerchantEntity merchant, String itemId, int count) {
        VillageFaction faction = factionOf(merchant);
        if (faction == null) return new SellOutcome(Result.INVALID, 0);
        if (count <= 0) return new SellOutcome(Result.NONE_CHOSEN, 0);
        // The shop can be switched off in the config.
        if (!com.example.villagerecruits.config.VRConfig.COMMON.MERCHANT_SHOP_ENABLED.get())
            return new SellOutcome(Result.CLOSED, 0);
        if (FactionTargeting.atWar(FactionTargeting.factionOf(player), faction.id)) return new SellOutcome(Result.AT_WAR, 0);

        int ready = MerchantOrders.madeOf(faction.id, itemId);
        if (ready <= 0) return new SellOutcome(Result.NO_STOCK, 0);
        int unit = Math.max(1, MerchantOrders.priceOf(level, faction.id, itemId));
        int purse = countPlayerEmeralds(player);
        int affordable = purse / unit;
        if (affordable <= 0) return new SellOutcome(Result.PLAYER_BROKE, 0, ready, unit);
        int n = Math.min(count, Math.min(ready, affordable));
        if (n <= 0) return new SellOutcome(Result.NO_STOCK, 0, ready, unit);

        if (!takeEmeralds(player, n * unit)) return new SellOutcome(Result.PLAYER_BROKE, 0, ready, unit);
        int handed = 0;
        for (int i = 0; i < n; i++) {
            ItemStack stack = MerchantOrders.take(level, faction, itemId);
            if (stack.m_41619_()) break;
            giveToPlayer(player, stack);
            handed++;
        }
        if (handed < n) giveToPlayer(player, new ItemStack(Items.f_42616_, (n - handed) * unit));   // refund unfilled count
        if (handed <= 0) return new SellOutcome(Result.NO_STOCK, 0, ready, unit);
        depositEmeralds(merchant, handed * unit);
        return new SellOutcome(Result.OK, handed * unit, handed, unit);
    }

    /** Take exactly {@code amount} emeralds from the player, or take nothing. */
    private static boolean takeEmeralds(ServerPlayer player, int amount) {
        if (countPlayerEmeralds(player) < amount) return false;
        int left = amount;
        for (int i = 0; i < player.m_150109_().m_6643_() && left > 0; i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_41720_() != Items.f_42616_) continue;
            int take = Math.min(s.m_41613_(), left);
            s.m_41774_(take);
            if (s.m_41619_()) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            left -= take;
        }
        player.m_150109_().m_6596_();
        return left == 0;
    }

    // ---------- emerald cache ----------
    // Deposits never fail: emeralds that don't fit into the merchant's
    // inventory are held in a per-merchant overflow.

    /** First inventory slot emerald deposits may use. */
    private static final int FIRST_FREE_SLOT = 6;

    /** Emeralds that found no inventory slot, keyed by merchant UUID; saved with the merchant data. */
    public static final java.util.HashMap<java.util.UUID, Integer> VIRTUAL_EMERALDS = new java.util.HashMap<>();

    /** Clears the overflow emeralds of all merchants. */
    public static void resetVirtualEmeralds() { VIRTUAL_EMERALDS.clear(); }

    public static int countEmeralds(MerchantEntity merchant) {
        net.minecraft.world.Container inv = merchant.getInventory();
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(Items.f_42616_)) n += stack.m_41613_();
        }
        return n + VIRTUAL_EMERALDS.getOrDefault(merchant.m_20148_(), 0);
    }

    /** Removes every emerald the merchant holds, overflow included, and
     *  returns how many that was. */
    public static int removeAllEmeralds(MerchantEntity merchant) {
        int had = countEmeralds(merchant);
        if (had > 0) removeEmeralds(merchant, had);
        return had;
    }

    /** Physical slots first, overflow second. */
    private static void removeEmeralds(MerchantEntity merchant, int amount) {
        net.minecraft.world.Container inv = merchant.getInventory();
        int left = amount;
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_150930_(Items.f_42616_)) continue;
            int take = Math.min(left, stack.m_41613_());
            stack.m_41774_(take);
            if (stack.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
            left -= take;
        }
        inv.m_6596_();
        if (left > 0) {
            java.util.UUID uuid = merchant.m_20148_();
            int virt = VIRTUAL_EMERALDS.getOrDefault(uuid, 0);
            int take = Math.min(left, virt);
            if (take > 0) {
                if (virt - take <= 0) VIRTUAL_EMERALDS.remove(uuid);
                else VIRTUAL_EMERALDS.put(uuid, virt - take);
                left -= take;
                if (merchant.m_9236_() instanceof ServerLevel level) MerchantData.markDirty(level);
            }
        }
    }

    public static int depositEmeralds(MerchantEntity merchant, int amount) {
        net.minecraft.world.Container inv = merchant.getInventory();
        int max = Items.f_42616_.m_7968_().m_41741_();
        int size = inv.m_6643_();
        int start = Math.min(FIRST_FREE_SLOT, Math.max(0, size - 1));   // tiny inventories start at the last slot
        int left = amount;
        for (int i = start; i < size && left > 0; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) {
                int n = Math.min(max, left);
                inv.m_6836_(i, new ItemStack(Items.f_42616_, n));
                left -= n;
            } else if (stack.m_150930_(Items.f_42616_) && stack.m_41613_() < max) {
                int n = Math.min(max - stack.m_41613_(), left);
                stack.m_41769_(n);
                left -= n;
            }
        }
        if (left != amount) inv.m_6596_();
        if (left > 0) {
            VIRTUAL_EMERALDS.merge(merchant.m_20148_(), left, (a, b) -> (int) Math.min(Integer.MAX_VALUE, (long) a + b));
            if (merchant.m_9236_() instanceof ServerLevel level) MerchantData.markDirty(level);
        }
        return amount;    // the whole amount is stored, in slots or overflow
    }

    /** Withdraws up to {@code amount} emeralds and returns how many the
     *  merchant actually held — spend the return, not the ask. */
    public static int withdrawEmeralds(MerchantEntity merchant, int amount) {
        int have = countEmeralds(merchant);
        int take = Math.min(Math.max(0, amount), have);
        if (take > 0) removeEmeralds(merchant, take);
        return take;
    }

    private static void giveToPlayer(ServerPlayer player, ItemStack stack) {
        net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
        if (!inv.m_36054_(stack) && !stack.m_41619_()) player.m_36176_(stack, false);
    }
}
