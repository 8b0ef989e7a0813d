/*
 * Carries one change from a leader's Auto tab to the server and writes it into the per-faction
 * automation tables in MerchantData. encode writes the four fields in the order decode reads them
 * back. handle passes the message to VillageMerchantManager.handle, gated by View::autoSellAccess;
 * the lambda picks a table by op, writes it under f.id, marks the data dirty and returns a green
 * chat line. An unknown good gets a red line and an unknown op gets null, and neither one marks
 * the data dirty.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantResources;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader's Auto tab: op 0 buy cap, 1 sell threshold, 2 auto-sell of a good on/off, 3 the Auto-
 * Sell master switch, 4 Auto-Trade.
 */
public class C2SMerchantAutoSell {

    private final int merchantId;
    private final int op;
    private final String key;
    private final int value;

    public C2SMerchantAutoSell(int merchantId, int op, String key, int value) {
        this.merchantId = merchantId;
        this.op = op;
        this.key = key;
        this.value = value;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130130_(op);
        buf.m_130070_(key);
        buf.m_130130_(value);
    }

    public static C2SMerchantAutoSell decode(FriendlyByteBuf buf) {
        return new C2SMerchantAutoSell(buf.m_130242_(), buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantAutoSell msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, MerchantTradeEngine.View::autoSellAccess, (level, sp, m, f) -> {
            // value is also the switch for ops 2, 3 and 4: any positive value means on, and zero
            // or a negative value means off.
            boolean on = msg.value > 0;
            String line;
            switch (msg.op) {
                case 0, 1, 2 -> {
                    MerchantResources.Res res = MerchantResources.byKey(msg.key);
                    // Returning here skips markDirty, so an unknown key leaves every table as it
                    // was.
                    if (res == null) return "§cUnknown good.";
                    if (msg.op == 2) {
                        toggle(MerchantData.AUTOSELL_RES.computeIfAbsent(f.id, k -> new HashSet<>()), res.key, on);
                        line = "Auto-sell of " + res.display + ": " + (on ? "on" : "off");
                    } else {
                        (msg.op == 0 ? MerchantData.BUY_CAP : MerchantData.SELL_THRESHOLD)
                                .computeIfAbsent(f.id, k -> new HashMap<>()).put(res.key, Math.max(0, msg.value));
                        // The stored amount and the shown amount share the same floor of 0, so a
                        // request of -5 is saved and reported as 0.
                        line = (msg.op == 0 ? "Buy cap of " : "Sell threshold of ") + res.display + ": " + Math.max(0, msg.value);
                    }
                }
                case 3 -> {
                    toggle(MerchantData.AUTOSELL_MASTER, f.id, on);
                    line = "Auto-Sell: " + (on ? "ON" : "OFF");
                }
                case 4 -> {
                    toggle(MerchantData.AUTOTRADE, f.id, on);
                    line = "Auto-Trade: " + (on ? "ON" : "OFF");
                }
                // An op outside 0 to 4 returns null here, which also keeps line from being read
                // unassigned.
                default -> { return null; }
            }
            MerchantData.markDirty(level);
            return "§a" + line + ".";
        });
    }

    /** Adds {@code key} to the set when {@code on}, else removes it. */
    static void toggle(Set<String> set, String key, boolean on) {
        // Set semantics make repeats harmless: switching on a key that is already present, or off
        // a key that is absent, changes nothing.
        if (on) set.add(key); else set.remove(key);
    }
}
