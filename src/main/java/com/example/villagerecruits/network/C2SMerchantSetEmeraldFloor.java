/*
 * Sets a merchant's trade reserve, the emeralds its record keeps unspent, at a leader's request.
 * encode and decode move merchantId and floor in the same order. handle, gated by
 * View::leaderView, looks up this merchant's record, writes the floor into it and marks
 * MerchantData dirty.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader sets the emeralds his merchant keeps unspent when paying for goods (the trade reserve).
 */
public class C2SMerchantSetEmeraldFloor {

    private final int merchantId;
    private final int floor;

    public C2SMerchantSetEmeraldFloor(int merchantId, int floor) {
        this.merchantId = merchantId;
        this.floor = floor;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130130_(floor);
    }

    public static C2SMerchantSetEmeraldFloor decode(FriendlyByteBuf buf) {
        return new C2SMerchantSetEmeraldFloor(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantSetEmeraldFloor msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, MerchantTradeEngine.View::leaderView, (level, sp, m, f) -> {
            MerchantData.Rec rec = VillageMerchantManager.record(level, m);
            // Without a record there is nowhere to keep the floor, so nothing changes and nothing
            // is marked dirty.
            if (rec == null) return "§cThis merchant belongs to no village.";
            // A negative floor is stored as 0, and the reply reports the stored value, not the
            // request.
            rec.emeraldFloor = Math.max(0, msg.floor);
            MerchantData.markDirty(level);
            return "§aTrade reserve: " + rec.emeraldFloor + " emeralds.";
        });
    }
}
