/*
 * Sets the extra emeralds charged for hiring one recruit type. handle goes ahead only for a leader
 * view while the recruit tax is enabled in VRConfig. A type counts as known when
 * RecruitBuyPricing.LABELS has a label for it; the tax is then clamped and stored in
 * MerchantData.RECRUIT_TAX under f.id, and the data is marked dirty.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.RecruitBuyPricing;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.HashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader sets the extra emeralds other members pay to hire a recruit type (Tax tab).
 */
public class C2SMerchantSetRecruitTax {

    private final int merchantId;
    private final String type;
    private final int tax;

    public C2SMerchantSetRecruitTax(int merchantId, String type, int tax) {
        this.merchantId = merchantId;
        this.type = type;
        this.tax = tax;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(type);
        buf.m_130130_(tax);
    }

    public static C2SMerchantSetRecruitTax decode(FriendlyByteBuf buf) {
        return new C2SMerchantSetRecruitTax(buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantSetRecruitTax msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId,
                v -> v.leaderView() && VRConfig.COMMON.RECRUIT_BUY_TAX_ENABLED.get(), (level, sp, m, f) -> {
            String label = RecruitBuyPricing.LABELS.get(msg.type);
            if (label == null) return "§cUnknown recruit type.";
            // Clamps the tax into 0 to RECRUIT_TAX_MAX: with a maximum of 20, a request of 35
            // stores 20 and a request of -3 stores 0.
            int tax = Math.max(0, Math.min(VRConfig.COMMON.RECRUIT_TAX_MAX.get(), msg.tax));
            // The raw type string is the key here; it was checked against LABELS above.
            MerchantData.RECRUIT_TAX.computeIfAbsent(f.id, k -> new HashMap<>()).put(msg.type, tax);
            MerchantData.markDirty(level);
            return "§aTax on " + label + ": +" + tax + " emeralds.";
        });
    }
}
