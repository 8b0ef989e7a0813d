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
}
