/*
 * Carries a player's sale of a good to a merchant and words the result. handle accepts any view,
 * calls MerchantTradeEngine.sell and passes the SellOutcome to say. C2SMerchantBuy reuses say for
 * purchases with the verb Bought. say turns each outcome result into one coloured chat line: green
 * for OK and red for every refusal.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.economy.merchant.MerchantResources;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;
import com.example.villagerecruits.economy.merchant.VillageMerchantManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The player sells {@code emeralds}' worth of a good to a merchant (Trade tab).
 */
public class C2SMerchantTrade {

    private final int merchantId;
    private final String key;
    private final int emeralds;

    public C2SMerchantTrade(int merchantId, String key, int emeralds) {
        this.merchantId = merchantId;
        this.key = key;
        this.emeralds = emeralds;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(merchantId);
        buf.m_130070_(key);
        buf.m_130130_(emeralds);
    }

    public static C2SMerchantTrade decode(FriendlyByteBuf buf) {
        return new C2SMerchantTrade(buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(C2SMerchantTrade msg, Supplier<NetworkEvent.Context> ctxSup) {
        VillageMerchantManager.handle(ctxSup, msg.merchantId, v -> true, (level, sp, m, f) ->
                say(MerchantTradeEngine.sell(level, sp, m, msg.key, msg.emeralds), msg.key, "Sold"));
    }

    /** The chat line for a sale or purchase of the good under {@code key}. */
    static String say(MerchantTradeEngine.SellOutcome o, String key, String verb) {
        // An unknown key falls back to the raw key string, so the line still names something.
        MerchantResources.Res res = MerchantResources.byKey(key);
        String what = res != null ? res.display : key;
        return switch (o.result) {
            // The amount is left out when have is 0 or less, and emerald takes an s unless the
            // count is exactly 1. Example: have 12, emeralds 3 and verb Sold give "Sold 12 " +
            // display + " for 3 emeralds."
            case OK -> "§a" + verb + " " + (o.have > 0 ? o.have + " " : "") + what + " for " + o.emeralds + " emerald"
                    + (o.emeralds == 1 ? "" : "s") + ".";
            case AT_WAR -> "§cYou are at war with this village - no trade.";
            case CLOSED -> "§cThe merchant does not trade in " + what + " now.";
            // perEmerald and have show the shortfall, for example one emerald taking 16 units
            // while the player has 9.
            case NO_GOODS -> "§cOne emerald takes " + o.perEmerald + " " + what + "; you have " + o.have + ".";
            case NO_EMERALDS -> "§cThe merchant has no emeralds left to pay with.";
            case NO_STOCK -> "§cThere is no " + what + " to spare.";
            case PLAYER_BROKE -> "§cYou have no emeralds to pay with.";
            case NONE_CHOSEN -> "§cChoose how many emeralds first.";
            case INVALID -> "§cThis merchant does not deal in " + what + ".";
        };
    }
}
