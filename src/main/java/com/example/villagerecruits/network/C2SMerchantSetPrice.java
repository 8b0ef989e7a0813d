/*
 * Sets how many units of a good the faction's merchants take for one emerald. handle, gated by
 * View::leaderView, checks the key with MerchantResources.byKey, stores the price in
 * MerchantData.PRICES under f.id, marks the data dirty and returns a green confirmation.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantResources;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.HashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader sets how many units of a good his merchants take for one emerald (Prices tab).
 */
public class C2SMerchantSetPrice {

    private final int merchantId;
    private final String key;
    private final int price;

    public C2SMerchantSetPrice(int merchantId, String key, int price) {
        this.merchantId = merchantId;
        this.key = key;
        this.price = price;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(key);
        buf.m_130130_(price);
    }

    public static C2SMerchantSetPrice decode(FriendlyByteBuf buf) {
        return new C2SMerchantSetPrice(buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantSetPrice msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, MerchantTradeEngine.View::leaderView, (level, sp, m, f) -> {
            MerchantResources.Res res = MerchantResources.byKey(msg.key);
            if (res == null) return "§cUnknown good.";
            // The price is floored at 1 before it is stored, so 0 or a negative value becomes 1
            // unit per emerald; the entry is keyed by res.key from the lookup rather than the raw
            // key.
            MerchantData.PRICES.computeIfAbsent(f.id, k -> new HashMap<>()).put(res.key, Math.max(1, msg.price));
            MerchantData.markDirty(level);
            return "§a" + res.display + ": " + Math.max(1, msg.price) + " per emerald.";
        });
    }
}
