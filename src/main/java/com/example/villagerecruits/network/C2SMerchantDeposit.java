/*
 * Carries a merchant id and a signed emerald amount as var-ints. The handler hands
 * VillageMerchantManager.handle a callback under the leader view, and the callback returns a
 * status line. A positive amount takes emeralds out of the player's inventory slots and deposits
 * that count. A negative amount withdraws from the merchant into the inventory in stacks of at
 * most 64.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

/**
 * A leader moves emeralds into his merchant (positive; {@code MAX_VALUE} = all he carries) or out
 * of him (negative; {@code MIN_VALUE} = all).
 */
public class C2SMerchantDeposit {

    private final int merchantId;
    private final int amount;

    public C2SMerchantDeposit(int merchantId, int amount) {
        this.merchantId = merchantId;
        this.amount = amount;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130130_(amount);
    }

    public static C2SMerchantDeposit decode(FriendlyByteBuf buf) {
        return new C2SMerchantDeposit(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantDeposit msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, MerchantTradeEngine.View::leaderView, (level, sp, m, f) -> {
            Inventory inv = sp.m_150109_();
            if (msg.amount > 0) {
                // Capping at what the player carries lets the slot loop always find enough; for
                // example, asking for 100 while carrying 40 moves 40, and MAX_VALUE moves
                // everything.
                int left = Math.min(msg.amount, MerchantTradeEngine.countPlayerEmeralds(sp));
                if (left <= 0) return "§cYou carry no emeralds.";
                // The loop counts left down, so moved keeps the total to deposit.
                int moved = left;
                for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
                    ItemStack s = inv.m_8020_(i);
                    if (!s.m_150930_(Items.f_42616_)) continue;
                    int n = Math.min(left, s.m_41613_());
                    s.m_41774_(n);
                    if (s.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
                    left -= n;
                }
                MerchantTradeEngine.depositEmeralds(m, moved);
                return "§aGave the merchant " + moved + " emeralds.";
            }
            // Negating MIN_VALUE would leave it negative, so it maps to MAX_VALUE, meaning all;
            // for example, -30 asks for 30.
            int taken = MerchantTradeEngine.withdrawEmeralds(m, msg.amount == Integer.MIN_VALUE ? Integer.MAX_VALUE : -msg.amount);
            if (taken <= 0) return "§cThe merchant holds no emeralds.";
            int back = 0;
            // Inventory.add shrinks each stack by what fit, so back sums the emeralds that found
            // no room.
            for (int left = taken; left > 0; left -= 64) {
                ItemStack st = new ItemStack(Items.f_42616_, Math.min(64, left));
                inv.m_36054_(st);
                back += st.m_41613_();
            }
            // Emeralds with no room go back into the merchant; for example, taking 150 with room
            // for 100 returns 50 and reports 100.
            if (back > 0) MerchantTradeEngine.depositEmeralds(m, back);
            // When back equals taken, nothing fit at all.
            if (back >= taken) return "§cYour inventory is full.";
            return "§aTook " + (taken - back) + " emeralds from the merchant.";
        });
    }
}
