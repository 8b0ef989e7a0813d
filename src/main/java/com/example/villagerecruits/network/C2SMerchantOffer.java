/*
 * Applies a leader's Offers-tab change to the faction's selling tables in MerchantData, or adds a
 * material to the faction's trade list. decode reads key before op and value, which matches
 * encode. handle is gated by View::leaderView. Op 3 with value 1 goes to add, which treats key as
 * an item id and finds its main material through ArmoryPricing. Every other request treats key as
 * a good, switches on op, writes under f.id, marks the data dirty and returns a green line;
 * unknown goods get a red line and unknown ops get null.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.armory.cost.ArmoryPricing;
import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantResources;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader's Offers tab: op 0 sell price, 1 sell on/off, 2 buy on/off, 3 with value 0 drops an
 * added material, with value 1 adds the main material of the item {@code key}.
 */
public class C2SMerchantOffer {

    private final int merchantId;
    private final String key;
    private final int op;
    private final int value;

    public C2SMerchantOffer(int merchantId, String key, int op, int value) {
        this.merchantId = merchantId;
        this.key = key;
        this.op = op;
        this.value = value;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(key);
        buf.m_130130_(op);
        buf.m_130130_(value);
    }

    public static C2SMerchantOffer decode(FriendlyByteBuf buf) {
        return new C2SMerchantOffer(buf.m_130242_(), buf.m_130277_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantOffer msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, MerchantTradeEngine.View::leaderView, (level, sp, m, f) -> {
            // This case is tested before byKey because here key names an item, and add looks up
            // that item's main material itself.
            if (msg.op == 3 && msg.value == 1) return add(level, f.id, msg.key);
            MerchantResources.Res res = MerchantResources.byKey(msg.key);
            if (res == null) return "§cUnknown good.";
            // value > 0 is the switch for ops 1 and 2; op 3 reaches the switch only with a value
            // other than 1, so any such value, not just 0, drops the material.
            boolean on = msg.value > 0;
            String line = switch (msg.op) {
                case 0 -> {
                    // Prices are floored at 1, so 0 or a negative value is stored and shown as 1
                    // per emerald.
                    MerchantData.SELL_PRICE.computeIfAbsent(f.id, k -> new HashMap<>()).put(res.key, Math.max(1, msg.value));
                    yield res.display + " sells at " + Math.max(1, msg.value) + " per emerald";
                }
                case 1 -> {
                    C2SMerchantAutoSell.toggle(MerchantData.SHOP_RES.computeIfAbsent(f.id, k -> new HashSet<>()), res.key, on);
                    yield "Selling " + res.display + ": " + (on ? "on" : "off");
                }
                case 2 -> {
                    // NO_BUY lists the goods whose buying is off, so the switch is inverted: value
                    // 1 removes the key and value 0 adds it.
                    C2SMerchantAutoSell.toggle(MerchantData.NO_BUY.computeIfAbsent(f.id, k -> new HashSet<>()), res.key, !on);
                    yield "Buying " + res.display + ": " + (on ? "on" : "off");
                }
                case 3 -> {
                    // Only the set of added materials is touched here.
                    MerchantData.EXTRA_RES.computeIfAbsent(f.id, k -> new HashSet<>()).remove(res.key);
                    yield "Your merchants no longer deal in " + res.display;
                }
                default -> null;
            };
            if (line == null) return null;
            MerchantData.markDirty(level);
            return "§a" + line + ".";
        });
    }

    /** Adds the material {@code itemId} is mostly made of to the faction's merchants. */
    private static String add(ServerLevel level, String factionId, String itemId) {
        // main stays null when there is no price or the price is refused, and that case ends at
        // the red line below.
        ItemPrice price = ArmoryPricing.priceOf(level, itemId);
        String main = null;
        if (price != null && !price.isRefused()) {
            // Keeps the material with the largest amount; only a strictly larger amount replaces
            // it, so on a tie the entry met first stays. Example: {iron=3, wood=3, leather=1}
            // keeps whichever of iron or wood the map yields first.
            for (Map.Entry<String, Integer> e : price.materials().entrySet()) {
                if (main == null || e.getValue() > price.materials().get(main)) main = e.getKey();
            }
        }
        MerchantResources.Res res = MerchantResources.byKey(main);
        if (res == null) return "§cYour villages cannot store what that is made of.";
        // Checking the full tradeable list, not just EXTRA_RES, answers with a yellow note for a
        // material the faction already deals in, and writes nothing to EXTRA_RES.
        for (MerchantResources.Res r : MerchantResources.tradeablesFor(level, VillageFactionManager.getFaction(factionId))) {
            if (r.key.equals(res.key)) return "§e" + res.display + " is already on the list.";
        }
        MerchantData.EXTRA_RES.computeIfAbsent(factionId, k -> new HashSet<>()).add(res.key);
        MerchantData.markDirty(level);
        return "§aYour merchants now deal in " + res.display + ".";
    }
}
