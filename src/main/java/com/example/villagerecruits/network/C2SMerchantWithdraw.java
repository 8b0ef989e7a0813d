/*
 * Takes units of a good out of the faction's stock for the sender. handle, gated by
 * View::stockAccess, calls MerchantTradeEngine.withdraw and words the count it returns.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantResources;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader takes units of a good out of his faction's stock through his merchant (Stock tab).
 */
public class C2SMerchantWithdraw {

    private final int merchantId;
    private final String key;
    private final int units;

    public C2SMerchantWithdraw(int merchantId, String key, int units) {
        this.merchantId = merchantId;
        this.key = key;
        this.units = units;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(key);
        buf.m_130130_(units);
    }

    public static C2SMerchantWithdraw decode(FriendlyByteBuf buf) {
        return new C2SMerchantWithdraw(buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantWithdraw msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, MerchantTradeEngine.View::stockAccess, (level, sp, m, f) -> {
            // The count that withdraw returns, not the units asked for, drives the reply; a count
            // of 0 or less is reported as nothing to take.
            int taken = MerchantTradeEngine.withdraw(level, sp, m, msg.key, msg.units);
            MerchantResources.Res res = MerchantResources.byKey(msg.key);
            // Falls back to the raw key when it names no known good.
            String what = res != null ? res.display : msg.key;
            return taken > 0 ? "§aTook " + taken + " " + what + " out of the stock." : "§cThere is no " + what + " to take.";
        });
    }
}
