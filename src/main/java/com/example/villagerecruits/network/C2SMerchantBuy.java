/*
 * Carries a player's purchase from client to server. encode writes merchantId, key, emeralds and
 * the made flag in the order decode reads them. handle runs the purchase through
 * VillageMerchantManager.handle and sends it to MerchantTradeEngine.buyGood when made is set, or
 * to buy otherwise. Both outcomes are worded by C2SMerchantTrade.say with the verb Bought.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The player buys a good for {@code emeralds} (Buy tab), or, when {@code made}, that many finished
 * pieces of a Goods item.
 */
public class C2SMerchantBuy {

    private final int merchantId;
    private final String key;
    private final int emeralds;
    private final boolean made;

    public C2SMerchantBuy(int merchantId, String key, int emeralds, boolean made) {
        this.merchantId = merchantId;
        this.key = key;
        this.emeralds = emeralds;
        this.made = made;
    }

    /** A purchase of a material. */
    public C2SMerchantBuy(int merchantId, String key, int emeralds) {
        // made stays false, so handle takes the plain buy path.
        this(merchantId, key, emeralds, false);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(key);
        buf.m_130130_(emeralds);
        buf.writeBoolean(made);
    }

    public static C2SMerchantBuy decode(FriendlyByteBuf buf) {
        return new C2SMerchantBuy(buf.m_130242_(), buf.m_130277_(), buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(C2SMerchantBuy msg, Supplier<NetworkEvent.Context> ctxSup) {
        // The view test here accepts any view, unlike the leader-only messages; the outcome of the
        // engine call is what the player reads.
        VillageMerchantManager.handle(ctxSup, msg.merchantId, v -> true, (level, sp, m, f) -> msg.made
                ? C2SMerchantTrade.say(MerchantTradeEngine.buyGood(level, sp, m, msg.key, msg.emeralds), msg.key, "Bought")
                : C2SMerchantTrade.say(MerchantTradeEngine.buy(level, sp, m, msg.key, msg.emeralds), msg.key, "Bought"));
    }
}
