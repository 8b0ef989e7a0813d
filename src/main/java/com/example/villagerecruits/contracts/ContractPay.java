package com.example.villagerecruits.contracts;

import com.example.villagerecruits.economy.merchant.VillageMerchantManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.server.level.ServerLevel;

/**
 * Where contract rewards come from. AI village factions and factions in cheat mode mint their
 * rewards; every other faction pays from its loaded, spendable emeralds.
 */
public final class ContractPay {

    private ContractPay() {}

    /** True when the faction pays without spending anything: AI villages and cheat mode. */
    public static boolean mints(String factionId) {
        if (VillageFactionManager.isAiVillageFaction(factionId)) return true;
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        return f != null && f.cheatMode;
    }

    /** Emeralds the faction can put up for a contract reward. */
    public static int budget(ServerLevel level, String factionId) {
        if (mints(factionId)) return Integer.MAX_VALUE;
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        // An unknown faction has a budget of 0, so affordable posts nothing for it.
        if (f == null) return 0;
        return VillageMerchantManager.loadedSpendableEmeralds(level, f);
    }

    /**
     * Draws {@code amount} from the faction's loaded emeralds, or nothing for a minting faction.
     *
     * @return true if the full amount was found
     */
    public static boolean take(ServerLevel level, String factionId, int amount) {
        // Zero or negative amounts count as paid and draw nothing.
        if (amount <= 0) return true;
        if (mints(factionId)) return true;
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        if (f == null) return false;

        // Either the full amount leaves or none does. Asking for 20 with 12 loaded draws 12, puts
        // them back, and returns false.
        int taken = VillageMerchantManager.withdrawLoadedEmeralds(level, f, amount);
        if (taken >= amount) return true;
        // Partial draws are returned rather than kept.
        if (taken > 0) VillageMerchantManager.depositLoadedEmeralds(level, f, taken);
        return false;
    }
}
