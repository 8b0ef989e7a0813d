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

    /**
     * The category stored on each merchant record.
     */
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
        // VillageMaterialStock looks this up with the ResourceFamily name as the key.
        Map<String, Integer> m = RESERVES.get(factionId);
        if (m == null) return 0;
        Integer v = m.get(key);
        return v == null ? 0 : v;
    }

    /** Units per emerald the faction's shop pays for {@code key}: the set
     *  price, else the config's base rate scaled by the good's value. */
    public static int priceFor(ServerLevel level, String factionId, String key) {
        Integer set = intOf(PRICES, factionId, key);
        // A stored price of 0 or below is ignored and the computed default is used instead.
        if (set != null && set > 0) return set;
        MerchantResources.Res res = MerchantResources.byKey(key);
        // An unknown key is priced as a build good with weight 1.0.
        boolean build = res == null || res.isBuild();
        int base = build ? VRConfig.COMMON.MERCHANT_BUILD_BASE_UNITS_PER_EMERALD.get()
                : VRConfig.COMMON.MERCHANT_EQUIP_BASE_UNITS_PER_EMERALD.get();
        // Example: base 8 and valueWeight 1.5 give 12 units per emerald. The floor of 1 guarantees
        // a positive rate.
        return Math.max(1, (int) Math.round(base * (res == null ? 1.0 : res.valueWeight)));
    }

    /** Units per emerald the faction's shop sells {@code key} at: the set
     *  price, else the buying price divided by {@code MERCHANT_SELL_SPREAD}. */
    public static int sellPriceFor(ServerLevel level, String factionId, String key) {
        Integer set = intOf(SELL_PRICE, factionId, key);
        if (set != null && set > 0) return set;
        // A spread below 1 is raised to 1, so the shop never gives more units per emerald than it
        // pays for. Example: 12 / 1.5 = 8.
        double spread = Math.max(1.0, VRConfig.COMMON.MERCHANT_SELL_SPREAD.get());
        return Math.max(1, (int) Math.floor(priceFor(level, factionId, key) / spread));
    }

    /** Whether the faction's merchants buy {@code key} (all do, unless switched off). */
    public static boolean buyEnabled(String factionId, String key) {
        Set<String> off = NO_BUY.get(factionId);
        // Buying is on by default, so a faction with no entry buys everything.
        return off == null || !off.contains(key);
    }

    /** Whether the faction's merchants sell {@code key} to players. */
    public static boolean shopEnabled(String factionId, String key) {
        Set<String> on = SHOP_RES.get(factionId);
        // Selling is off by default, and a key must be listed to be sold.
        return on != null && on.contains(key);
    }

    /** Stock at which the faction stops buying {@code key}; 0 = no cap. */
    public static int buyCapFor(String factionId, String key) {
        Integer v = intOf(BUY_CAP, factionId, key);
        // A negative stored cap reads as 0, which means no cap.
        return v == null ? 0 : Math.max(0, v);
    }

    /** Stock above which auto-sell sells {@code key}; 0 = unset. */
    public static int sellThresholdFor(String factionId, String key) {
        Integer v = intOf(SELL_THRESHOLD, factionId, key);
        return v == null ? 0 : Math.max(0, v);
    }

    public static boolean autoSellResource(String factionId, String key) {
        Set<String> on = AUTOSELL_RES.get(factionId);
        return on != null && on.contains(key);
    }

    public static boolean autoSellMaster(String factionId) { return AUTOSELL_MASTER.contains(factionId); }

    public static boolean autoTradeEnabled(String factionId) { return AUTOTRADE.contains(factionId); }

    /** Keys the faction added to its merchants' list; never null. */
    public static Set<String> extraResources(String factionId) {
        Set<String> s = EXTRA_RES.get(factionId);
        // When present, the stored set itself is returned, so changing it changes the registry.
        // The empty fallback cannot be modified.
        return s == null ? Collections.emptySet() : s;
    }

    /** Extra emeralds other members pay to hire a recruit of {@code type}; 0 when unset. */
    public static int recruitTaxFor(String factionId, String type) {
        Integer v = intOf(RECRUIT_TAX, factionId, type);
        return v == null ? 0 : Math.max(0, v);
    }

    /** The registry record of the merchant with this UUID, or null. */
    public static Rec recordByUuid(UUID uuid) {
        if (uuid == null) return null;
        // This is a linear scan over every settlement. If a UUID is listed twice, the first record
        // found wins.
        for (List<Rec> recs : BY_CENTER.values()) {
            for (Rec r : recs) if (uuid.equals(r.uuid)) return r;
        }
        return null;
    }

    /** Emeralds the merchant with this UUID keeps unspent (0 when unregistered). */
    public static int emeraldFloorFor(UUID uuid) {
        Rec r = recordByUuid(uuid);
        return r == null ? 0 : Math.max(0, r.emeraldFloor);
    }

    private static Integer intOf(Map<String, Map<String, Integer>> map, String factionId, String key) {
        Map<String, Integer> m = map.get(factionId);
        return m == null ? null : m.get(key);
    }

    // ---- Lifecycle ----------------------------------------------------------

    /** Marks the overworld's {@link MerchantSaveData} dirty, so the change is saved. */
    public static void markDirty(ServerLevel level) {
        // The save data is fetched through the server, not from this level, so a change from any
        // dimension marks the same record.
        if (level == null || level.m_7654_() == null) return;
        MerchantSaveData.get(level.m_7654_().m_129783_()).m_77762_();
    }

    /** Clears everything; called before loading and on a fresh save. */
    public static void reset() {
        // Any new registry has to be cleared here too, or its contents carry over into the next
        // save.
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
