/*
 * Saves and restores the merchant system's shared static state to and from one compound tag.
 * Saving walks each static map in MerchantData and the virtual emerald map of MerchantTradeEngine.
 * It writes one list per map under a fixed name, mostly as entries holding a faction string plus
 * an inner compound or string list, and drops empty or non-positive entries along the way. Loading
 * resets MerchantData, then rebuilds each map from the same names and filters the values again. It
 * returns an instance with no fields of its own, because all state lives in the static maps. get
 * passes load, together with a factory that also resets those maps, to the level's data storage
 * under DATA_NAME.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.economy.merchant.MerchantTradeEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * {@link SavedData} persisting the merchant system's state held in
 * {@link MerchantData}: per-center merchant records, per-faction prices,
 * reserves and recruit taxes, pending emeralds, shop lists, orders and
 * auto-sell / auto-trade settings, and the merchants' overflow emeralds held by
 * {@link MerchantTradeEngine}.
 */
public class MerchantSaveData extends SavedData {

    /** Storage key of this data. */
    public static final String DATA_NAME = "village_merchants";

    // ----- persistence -----

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each center with a non-empty record list becomes one entry holding the center key and a
        // Recs list. A center whose list is empty is dropped, so it is absent after reload.
        ListTag centers = new ListTag();
        for (Map.Entry<Long, List<MerchantData.Rec>> e : MerchantData.BY_CENTER.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Center", e.getKey().longValue());
            ListTag recs = new ListTag();
            for (MerchantData.Rec r : e.getValue()) {
                CompoundTag rt = new CompoundTag();
                // Uuid is written only for records that have one, and load checks for the key
                // before reading it, so a null uuid comes back as null.
                if (r.uuid != null) rt.m_128362_("Uuid", r.uuid);
                // A null category is stored as MIXED's ordinal. Categories are stored by position,
                // so reordering the Cat constants would change what saved ordinals map to on load.
                rt.m_128405_("Cat", r.cat == null ? MerchantData.Cat.MIXED.ordinal() : r.cat.ordinal());
                rt.m_128356_("Dead", r.deadSince);
                // Floor is omitted when zero or negative, and load clamps what it reads to at
                // least zero, so such a record comes back with a floor of 0.
                if (r.emeraldFloor > 0) rt.m_128405_("Floor", r.emeraldFloor);
                recs.add(rt);
            }
            entry.m_128365_("Recs", recs);
            centers.add(entry);
        }
        tag.m_128365_("Centers", centers);

        // Prices skip only factions with an empty map; every price value inside is kept, zero and
        // negative included.
        ListTag prices = new ListTag();
        for (Map.Entry<String, Map<String, Integer>> e : MerchantData.PRICES.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Faction", e.getKey());
            CompoundTag pm = new CompoundTag();
            for (Map.Entry<String, Integer> p : e.getValue().entrySet()) {
                pm.m_128405_(p.getKey(), p.getValue().intValue());
            }
            entry.m_128365_("Prices", pm);
            prices.add(entry);
        }
        tag.m_128365_("FactionPrices", prices);

        ListTag reserves = new ListTag();
        for (Map.Entry<String, Map<String, Integer>> e : MerchantData.RESERVES.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            // any records whether at least one positive reserve was written. A faction whose
            // reserves are all non-positive gets no entry, e.g. {iron=0, wood=-2} produces
            // nothing.
            boolean any = false;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Faction", e.getKey());
            CompoundTag rm = new CompoundTag();
            for (Map.Entry<String, Integer> p : e.getValue().entrySet()) {
                Integer v = p.getValue();
                if (v == null || v.intValue() <= 0) continue;   // skip empty reserves
                rm.m_128405_(p.getKey(), v.intValue());
                any = true;
            }
            if (!any) continue;
            entry.m_128365_("Reserves", rm);
            reserves.add(entry);
        }
        tag.m_128365_("FactionReserves", reserves);

        ListTag taxes = new ListTag();
        for (Map.Entry<String, Map<String, Integer>> e : MerchantData.RECRUIT_TAX.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Faction", e.getKey());
            CompoundTag tm = new CompoundTag();
            for (Map.Entry<String, Integer> p : e.getValue().entrySet()) {
                // Null tax values are left out, but zero and negative ones are kept. A faction
                // whose values are all null still gets an entry with an empty Tax compound, which
                // load then discards.
                if (p.getValue() == null) continue;   // null = skip persisting
                tm.m_128405_(p.getKey(), p.getValue().intValue());
            }
            entry.m_128365_("Tax", tm);
            taxes.add(entry);
        }
        tag.m_128365_("FactionRecruitTax", taxes);

        // Pending emeralds, keyed by center.
        ListTag pending = new ListTag();
        for (Map.Entry<Long, Integer> e : MerchantData.PENDING_EMERALDS.entrySet()) {
            // Only positive pending amounts are written, so a center holding 0 leaves no entry.
            if (e.getValue() == null || e.getValue().intValue() <= 0) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Center", e.getKey().longValue());
            entry.m_128405_("Emeralds", e.getValue().intValue());
            pending.add(entry);
        }
        tag.m_128365_("PendingEmeralds", pending);

        // Overflow emeralds, keyed by merchant.
        ListTag overflow = new ListTag();
        // Every overflow entry is written with no filter on the amount.
        for (Map.Entry<UUID, Integer> e : MerchantTradeEngine.VIRTUAL_EMERALDS.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Uuid", e.getKey());
            entry.m_128405_("Emeralds", e.getValue().intValue());
            overflow.add(entry);
        }
        tag.m_128365_("OverflowEmeralds", overflow);

        // Both use the positive-only helper; the inner names BuyCaps and SellThresholds must match
        // the names passed to loadResMap.
        tag.m_128365_("FactionBuyCaps", saveResMap(MerchantData.BUY_CAP, "BuyCaps"));
        tag.m_128365_("FactionSellThresholds", saveResMap(MerchantData.SELL_THRESHOLD, "SellThresholds"));

        ListTag autoRes = new ListTag();
        // Same layout as saveKeySet, written inline.
        for (Map.Entry<String, Set<String>> e : MerchantData.AUTOSELL_RES.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Faction", e.getKey());
            ListTag keys = new ListTag();
            for (String k : e.getValue()) keys.add(StringTag.m_129297_(k));
            entry.m_128365_("Keys", keys);
            autoRes.add(entry);
        }
        tag.m_128365_("FactionAutoSellRes", autoRes);

        ListTag autoMaster = new ListTag();
        // The auto-sell master switch is a plain list of faction ids: a faction counts as on when
        // its id is present.
        for (String fid : MerchantData.AUTOSELL_MASTER) autoMaster.add(StringTag.m_129297_(fid));
        tag.m_128365_("FactionAutoSellMaster", autoMaster);

        // Merchant shop lists, standing prices and orders.
        tag.m_128365_("FactionShopRes", saveKeySet(MerchantData.SHOP_RES));
        tag.m_128365_("FactionSellPrices", saveResMap(MerchantData.SELL_PRICE, "SellPrices"));
        tag.m_128365_("FactionNoBuy", saveKeySet(MerchantData.NO_BUY));
        tag.m_128365_("FactionExtraRes", saveKeySet(MerchantData.EXTRA_RES));
        tag.m_128365_("FactionOrderCaps", saveResMap(MerchantData.ORDER_CAP, "OrderCaps"));
        tag.m_128365_("FactionOrderPrices", saveResMap(MerchantData.ORDER_PRICE, "OrderPrices"));
        // Order progress made so far.
        tag.m_128365_("FactionOrderMade", saveResMap(MerchantData.ORDER_MADE, "OrderMade"));

        // Auto-trade is stored the same way, as a list of faction ids.
        ListTag autoTrade = new ListTag();
        for (String fid : MerchantData.AUTOTRADE) autoTrade.add(StringTag.m_129297_(fid));
        tag.m_128365_("FactionAutoTrade", autoTrade);

        // The passed tag is filled in place and returned.
        return tag;
    }

    /** Save a faction -> key-set map as a ListTag of {Faction, Keys[String]}. */
    private static ListTag saveKeySet(Map<String, Set<String>> src) {
        ListTag out = new ListTag();
        for (Map.Entry<String, Set<String>> e : src.entrySet()) {
            // Null or empty sets are skipped, so such a faction loads back absent rather than as
            // an empty set.
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Faction", e.getKey());
            ListTag keys = new ListTag();
            for (String k : e.getValue()) keys.add(StringTag.m_129297_(k));
            entry.m_128365_("Keys", keys);
            out.add(entry);
        }
        return out;
    }

    /** Load a faction -> key-set map written by {@link #saveKeySet}. */
    private static void loadKeySet(ListTag list, Map<String, Set<String>> dst) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String faction = entry.m_128461_("Faction");
            // Entries with an empty faction string are ignored.
            if (faction.isEmpty()) continue;
            ListTag keys = entry.m_128437_("Keys", 8); // 8 = String
            Set<String> set = new HashSet<String>();
            for (int j = 0; j < keys.size(); j++) set.add(keys.m_128778_(j));
            // A faction whose Keys list is empty is not added, which matches the save side; key
            // order is not kept because a HashSet is rebuilt.
            if (!set.isEmpty()) dst.put(faction, set);
        }
    }

    /** Save a nested faction -> (resource -> int) map, keeping only positive values. */
    private static ListTag saveResMap(Map<String, Map<String, Integer>> src, String innerName) {
        ListTag out = new ListTag();
        for (Map.Entry<String, Map<String, Integer>> e : src.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            boolean any = false;
            CompoundTag inner = new CompoundTag();
            for (Map.Entry<String, Integer> p : e.getValue().entrySet()) {
                Integer v = p.getValue();
                // Example: a faction mapping {stone=5, dirt=0} is written as {Faction,
                // innerName:{stone:5}}, while one mapping only {dirt=0} leaves no entry.
                if (v == null || v.intValue() <= 0) continue;   // skip non-positive values
                inner.m_128405_(p.getKey(), v.intValue());
                any = true;
            }
            if (!any) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Faction", e.getKey());
            entry.m_128365_(innerName, inner);
            out.add(entry);
        }
        return out;
    }

    public static MerchantSaveData load(CompoundTag tag) {
        // Resetting first means the maps end up holding only what this tag contains; every step
        // below adds into them.
        MerchantData.reset();

        ListTag centers = tag.m_128437_("Centers", 10);
        for (int i = 0; i < centers.size(); i++) {
            CompoundTag entry = centers.m_128728_(i);
            long center = entry.m_128454_("Center");
            List<MerchantData.Rec> list = new ArrayList<MerchantData.Rec>();
            ListTag recs = entry.m_128437_("Recs", 10);
            for (int j = 0; j < recs.size(); j++) {
                CompoundTag rt = recs.m_128728_(j);
                // Uuid is read only when present, which mirrors the conditional write on save.
                UUID uuid = rt.m_128403_("Uuid") ? rt.m_128342_("Uuid") : null;
                MerchantData.Cat cat = catOf(rt.m_128451_("Cat"));
                MerchantData.Rec rec = new MerchantData.Rec(uuid, cat, rt.m_128454_("Dead"));
                // Negative floors are clamped to 0.
                rec.emeraldFloor = Math.max(0, rt.m_128451_("Floor"));
                list.add(rec);
            }
            // Unlike save, a center is stored here even when its Recs list is empty.
            MerchantData.BY_CENTER.put(center, list);
        }

        ListTag prices = tag.m_128437_("FactionPrices", 10);
        for (int i = 0; i < prices.size(); i++) {
            CompoundTag entry = prices.m_128728_(i);
            String faction = entry.m_128461_("Faction");
            CompoundTag pm = entry.m_128469_("Prices");
            Map<String, Integer> m = new HashMap<String, Integer>();
            // Prices are read back without filtering, so zero or negative prices saved earlier
            // return unchanged.
            for (String key : pm.m_128431_()) m.put(key, pm.m_128451_(key));
            MerchantData.PRICES.put(faction, m);
        }

        ListTag reserves = tag.m_128437_("FactionReserves", 10);
        for (int i = 0; i < reserves.size(); i++) {
            CompoundTag entry = reserves.m_128728_(i);
            String faction = entry.m_128461_("Faction");
            CompoundTag rm = entry.m_128469_("Reserves");
            Map<String, Integer> m = new HashMap<String, Integer>();
            for (String key : rm.m_128431_()) {
                int v = rm.m_128451_(key);
                // Reserves are filtered to positives again, and factions left empty are not added.
                if (v > 0) m.put(key, v);
            }
            if (!m.isEmpty()) MerchantData.RESERVES.put(faction, m);
        }

        ListTag taxes = tag.m_128437_("FactionRecruitTax", 10);
        for (int i = 0; i < taxes.size(); i++) {
            CompoundTag entry = taxes.m_128728_(i);
            String faction = entry.m_128461_("Faction");
            CompoundTag tm = entry.m_128469_("Tax");
            Map<String, Integer> m = new HashMap<String, Integer>();
            // Tax values are kept unfiltered; only factions with no keys at all are dropped.
            for (String key : tm.m_128431_()) m.put(key, tm.m_128451_(key));
            if (!m.isEmpty()) MerchantData.RECRUIT_TAX.put(faction, m);
        }

        ListTag pending = tag.m_128437_("PendingEmeralds", 10);
        for (int i = 0; i < pending.size(); i++) {
            CompoundTag entry = pending.m_128728_(i);
            int em = entry.m_128451_("Emeralds");
            // Only positive pending amounts are restored.
            if (em > 0) MerchantData.PENDING_EMERALDS.put(entry.m_128454_("Center"), em);
        }

        ListTag overflow = tag.m_128437_("OverflowEmeralds", 10);
        for (int i = 0; i < overflow.size(); i++) {
            CompoundTag entry = overflow.m_128728_(i);
            // Overflow amounts are restored without filtering.
            MerchantTradeEngine.VIRTUAL_EMERALDS.put(entry.m_128342_("Uuid"), entry.m_128451_("Emeralds"));
        }

        // Each call reads its own named list into its own map, so their order does not matter.
        // Each inner name must equal the one used when saving, or the inner compound is read under
        // the wrong name.
        loadResMap(tag.m_128437_("FactionOrderCaps", 10), "OrderCaps", MerchantData.ORDER_CAP);
        loadResMap(tag.m_128437_("FactionOrderPrices", 10), "OrderPrices", MerchantData.ORDER_PRICE);
        loadResMap(tag.m_128437_("FactionOrderMade", 10), "OrderMade", MerchantData.ORDER_MADE);
        loadKeySet(tag.m_128437_("FactionShopRes", 10), MerchantData.SHOP_RES);
        loadResMap(tag.m_128437_("FactionSellPrices", 10), "SellPrices", MerchantData.SELL_PRICE);
        loadKeySet(tag.m_128437_("FactionNoBuy", 10), MerchantData.NO_BUY);
        loadKeySet(tag.m_128437_("FactionExtraRes", 10), MerchantData.EXTRA_RES);
        loadResMap(tag.m_128437_("FactionBuyCaps", 10), "BuyCaps", MerchantData.BUY_CAP);
        loadResMap(tag.m_128437_("FactionSellThresholds", 10), "SellThresholds", MerchantData.SELL_THRESHOLD);

        ListTag autoRes = tag.m_128437_("FactionAutoSellRes", 10);
        for (int i = 0; i < autoRes.size(); i++) {
            CompoundTag entry = autoRes.m_128728_(i);
            String faction = entry.m_128461_("Faction");
            ListTag keys = entry.m_128437_("Keys", 8); // 8 = String
            Set<String> s = new HashSet<String>();
            for (int j = 0; j < keys.size(); j++) s.add(keys.m_128778_(j));
            // Empty sets are dropped; unlike loadKeySet, an empty faction string is not filtered
            // out here.
            if (!s.isEmpty()) MerchantData.AUTOSELL_RES.put(faction, s);
        }

        ListTag autoMaster = tag.m_128437_("FactionAutoSellMaster", 8); // 8 = String
        // Faction ids are added into the collections that reset emptied above.
        for (int i = 0; i < autoMaster.size(); i++)
            MerchantData.AUTOSELL_MASTER.add(autoMaster.m_128778_(i));

        ListTag autoTrade = tag.m_128437_("FactionAutoTrade", 8); // 8 = String
        for (int i = 0; i < autoTrade.size(); i++)
            MerchantData.AUTOTRADE.add(autoTrade.m_128778_(i));

        // The returned instance carries no state; the data already sits in the static maps.
        return new MerchantSaveData();
    }

    /** Load a nested faction -> (resource -> int) map written by {@link #saveResMap}. */
    private static void loadResMap(ListTag list, String innerName, Map<String, Map<String, Integer>> dst) {
        // Non-positive values are dropped, and factions left with no values are not added, so a
        // map written by saveResMap loads back with the same positive entries.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String faction = entry.m_128461_("Faction");
            CompoundTag inner = entry.m_128469_(innerName);
            Map<String, Integer> m = new HashMap<String, Integer>();
            for (String key : inner.m_128431_()) {
                int v = inner.m_128451_(key);
                if (v > 0) m.put(key, v);
            }
            if (!m.isEmpty()) dst.put(faction, m);
        }
    }

    private static MerchantData.Cat catOf(int ord) {
        MerchantData.Cat[] v = MerchantData.Cat.values();
        // Any ordinal below zero, or at or past the number of Cat constants, falls back to MIXED;
        // for example, -1 gives MIXED.
        return (ord >= 0 && ord < v.length) ? v[ord] : MerchantData.Cat.MIXED;
    }

    // ----- access -----

    /** The level's instance; a freshly created one resets {@link MerchantData} first. */
    public static MerchantSaveData get(ServerLevel level) {
        // The factory also resets MerchantData before creating an instance, so the static maps do
        // not keep entries from earlier use when no saved data is loaded.
        return level.m_8895_().m_164861_(MerchantSaveData::load, () -> {
            MerchantData.reset();
            return new MerchantSaveData();
        }, DATA_NAME);
    }
}
