/*
 * Sets how many units of a good the faction keeps back. handle, gated by View::stockAccess, checks
 * the key, then writes or clears the entry in MerchantData.RESERVES under f.id, marks the data
 * dirty and returns a green line.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantResources;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader sets the units of a good his villages keep and never spend or sell (Stock tab).
 */
public class C2SMerchantSetReserve {

    private final int merchantId;
    private final String key;
    private final int reserve;

    public C2SMerchantSetReserve(int merchantId, String key, int reserve) {
        this.merchantId = merchantId;
        this.key = key;
        this.reserve = reserve;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(key);
        buf.m_130130_(reserve);
    }

    public static C2SMerchantSetReserve decode(FriendlyByteBuf buf) {
        return new C2SMerchantSetReserve(buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantSetReserve msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, MerchantTradeEngine.View::stockAccess, (level, sp, m, f) -> {
            MerchantResources.Res res = MerchantResources.byKey(msg.key);
            if (res == null) return "§cUnknown good.";
            Map<String, Integer> reserves = MerchantData.RESERVES.computeIfAbsent(f.id, k -> new HashMap<>());
            // A reserve of 0 or less removes the entry instead of storing it, so the map holds
            // only positive reserves.
            if (msg.reserve > 0) reserves.put(res.key, msg.reserve); else reserves.remove(res.key);
            MerchantData.markDirty(level);
            // Clamping the shown number makes a removed entry read as 0 rather than as the
            // negative request.
            return "§aReserve of " + res.display + ": " + Math.max(0, msg.reserve) + ".";
        });
    }
}
