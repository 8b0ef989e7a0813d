/*
 * Carries a leader's Goods-tab change for one item and applies it through MerchantOrders. handle
 * goes ahead only for a leader view while the shop is enabled in VRConfig. It rejects item ids
 * that MerchantOrders does not know; then op 0 sets how many pieces to keep made and op 1 sets the
 * price. Unlike the messages that write MerchantData, storing is left to MerchantOrders, which
 * receives the level.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.merchant.MerchantOrders;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader's Goods tab: op 0 sets how many pieces of an item to keep made (0 stops the order), op
 * 1 its price.
 */
public class C2SMerchantOrder {

    private final int merchantId;
    private final String itemId;
    private final int op;
    private final int value;

    public C2SMerchantOrder(int merchantId, String itemId, int op, int value) {
        this.merchantId = merchantId;
        this.itemId = itemId;
        this.op = op;
        this.value = value;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(itemId);
        buf.m_130130_(op);
        buf.m_130130_(value);
    }

    public static C2SMerchantOrder decode(FriendlyByteBuf buf) {
        return new C2SMerchantOrder(buf.m_130242_(), buf.m_130277_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantOrder msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId,
                v -> v.leaderView() && VRConfig.COMMON.MERCHANT_SHOP_ENABLED.get(), (level, sp, m, f) -> {
            if (MerchantOrders.itemOf(msg.itemId) == null) return "§cUnknown item.";
            String what = MerchantOrders.displayOf(msg.itemId);
            if (msg.op == 0) {
                MerchantOrders.setCap(level, f.id, msg.itemId, msg.value);
                // The cap is read back instead of echoing value, so the line shows what setCap
                // stored; a stored cap of 0 or less is reported as the order stopped.
                int cap = MerchantOrders.capOf(f.id, msg.itemId);
                return cap > 0 ? "§aKeep " + cap + " " + what + " made." : "§aNo longer making " + what + ".";
            }
            if (msg.op != 1) return null;
            MerchantOrders.setPrice(level, f.id, msg.itemId, msg.value);
            // Only the shown price is floored at 1 here; setPrice receives the raw value.
            return "§a" + what + " sells for " + Math.max(1, msg.value) + " emeralds.";
        });
    }
}
