package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.MerchantSaveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Merchant bookkeeping: the merchant registry per settlement plus the
 * per-faction shop settings (prices, reserves, buy/sell toggles,
 * autosell, recruit tax) and pending sale emeralds. Every mutation
 * marks {@link MerchantSaveData} dirty.
 */
public final class MerchantData {

    private MerchantData() {}

    public enum Cat { BUILD, WEAPON, MIXED }

    /** One merchant's registry record. */
    public static final class Rec {
        public UUID uuid;
        public Cat cat;
        /** game time of death */
        public long deadSince;
        /** Emerald floor of this merchant (never negative when read). */
        public int emeraldFloor;

        public Rec(UUID uuid, Cat cat, long deadSince) {
            this.uuid = uuid;
            this.cat = cat;
            this.deadSince = deadSince;
        }
    }

    /** centerKey → merchant records of that settlement */
    public static final Map<Long, List<Rec>> BY_CENTER = new HashMap<>();

    /** factionId → resKey → units per 1 Emerald */
    public static final Map<String, Map<String, Integer>> PRICES =
            new HashMap<>();

    /** factionId → resKey → units held back from spending */
    public static final Map<String, Map<String, Integer>> RESERVES =
            new HashMap<>();

    /** factionId → resKeys this town SELLS. */
    public static final Map<String, Set<String>> SELL_RES_PLACEHOLDER_UNUSED = null;

    /** factionId → recruit type → recruit tax in Emeralds */
    public static final Map<String, Map<String, Integer>> RECRUIT_TAX =
            new HashMap<>();

    /** factionId → resKey → stock at which the town stops buying */
    public static final Map<String, Map<String, Integer>> BUY_CAP =
            new HashMap<>();

    /** factionId → resKey → stock above which auto-sell sells */
    public static final Map<String, Map<String, Integer>> SELL_THRESHOLD =
            new HashMap<>();

    /** factionId → resKey → units per 1 Emerald the shop sells at */
    public static final Map<String, Map<String, Integer>> SELL_PRICE =
            new HashMap<>();

    /** factionId → itemId → pieces ordered */
    public static final Map<String, Map<String, Integer>> ORDER_CAP =
            new HashMap<>();

    /** factionId → itemId → Emeralds per ordered piece */
    public static final Map<String, Map<String, Integer>> ORDER_PRICE =
            new HashMap<>();

    /** factionId → itemId → finished pieces waiting to be taken */
    public static final Map<String, Map<String, Integer>> ORDER_MADE =
            new HashMap<>();

    /** centerKey → sale Emeralds not yet delivered */
    public static final Map<Long, Integer> PENDING_EMERALDS = new HashMap<>();

    /** factionId → resKeys this town SELLS. */
    public static final Map<String, Set<String>> SHOP_RES = new HashMap<>();

    /** factionId → resKeys this town does NOT buy. */
    public static final Map<String, Set<String>> NO_BUY = new HashMap<>();

    /** factionId → resKeys added to the merchant's list. */
    public static final Map<String, Set<String>> EXTRA_RES = new HashMap<>();

    /** factionId → resKeys auto-sell is on for. */
    public static final Map<String, Set<String>> AUTOSELL_RES = new HashMap<>();

    /** factionIds with the auto-sell master switch on. */
    public static final Set<String> AUTOSELL_MASTER = new HashSet<>();

    /** factionIds with auto-trade on. */
    public static final Set<String> AUTOTRADE = new HashSet<>();

    // ---- Reads --------------------------------------------------------------

    /** Units of {@code key} the faction holds back from spending (0 when none). */
    public static int reserveFor(String factionId, String key) {
        Map<String, Integer> m = RESERVES.get(factionId);
        if (m == null) return 0;
        Integer v = m.get(key);
        return v == null ? 0 : v;
    }

    // ---- Lifecycle ----------------------------------------------------------

    /** Clears everything; called before loading and on a fresh save. */
    public static void reset() {
        BY_CENTER.clear();
        PRICES.clear();
        RESERVES.clear();
        RECRUIT_TAX.clear();
        BUY_CAP.clear();
        SELL_THRESHOLD.clear();
        SELL_PRICE.clear();
        ORDER_CAP.clear();
        ORDER_PRICE.clear();
        ORDER_MADE.clear();
        PENDING_EMERALDS.clear();
        SHOP_RES.clear();
        NO_BUY.clear();
        EXTRA_RES.clear();
        AUTOSELL_RES.clear();
        AUTOSELL_MASTER.clear();
        AUTOTRADE.clear();
    }
}
