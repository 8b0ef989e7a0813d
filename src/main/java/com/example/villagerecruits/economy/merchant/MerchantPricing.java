package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;

import net.minecraft.server.level.ServerLevel;

/**
 * Emerald rates for merchant trades. Player settlements trade at the prices
 * set in {@link MerchantData}; AI villages derive their rates from need —
 * how far a resource's stock sits below the faction's need target.
 */
public final class MerchantPricing {

    /** Sentinel for a side the faction simply doesn't trade in. */
    public static final int CLOSED = -1;

    private MerchantPricing() {}

    /** Whether the faction is a registered player settlement. */
    public static boolean isPlayerFaction(VillageFaction faction) {
        return faction != null && PlayerBuildConsent.isPlayerFaction(faction.id);
    }

    /** Need factor: the deficit below the need target as a fraction of the
     *  target, floored at {@code MERCHANT_MIN_NEED_FACTOR} and capped at 1;
     *  0 when at or over target. */
    public static double needFactor(ServerLevel level, VillageFaction faction, MerchantResources.Res res,
                                    int simulatedStock) {
        double min = VRConfig.COMMON.MERCHANT_MIN_NEED_FACTOR.get();
        int target = needTarget(level, faction, res);
        // A target of 0 or below means there is no need at all.
        if (target <= 0) return 0.0;
        int deficit = target - Math.max(0, simulatedStock);
        if (deficit <= 0) return 0.0;
        double ratio = (double) deficit / (double) target; // 1 = empty, →0 as full
        // Example: target 100 and stock 30 give a deficit of 70 and a factor of 0.7; stock 95
        // gives 0.05, raised to the configured minimum.
        return Math.max(min, Math.min(1.0, ratio));
    }

    /** Per-tick cache of {@link #needTarget}, keyed by faction id and
     *  resource key; cleared whenever the game time moves on. */
    private static final java.util.HashMap<String, Integer> NEED_TARGET = new java.util.HashMap<>();
    private static long needTargetTick = Long.MIN_VALUE;

    /** Clears the need-target cache. */
    public static void reset() {
        NEED_TARGET.clear();
        needTargetTick = Long.MIN_VALUE;
    }

    /** Target units for this resource: per-village target × village count for
     *  equipment; the demand-scaled material cap for build. */
    public static int needTarget(ServerLevel level, VillageFaction faction, MerchantResources.Res res) {
        // Incomplete arguments bypass the cache rather than building a bad key.
        if (level == null || faction == null || faction.id == null) {
            return needTargetUncached(level, faction, res);
        }
        long now = level.m_46467_();
        // The target does not depend on simulated stock, so one value per faction and resource
        // serves every query within a game tick.
        if (now != needTargetTick) {
            NEED_TARGET.clear();
            needTargetTick = now;
        }
        String key = faction.id + "|" + res.key;
        Integer cached = NEED_TARGET.get(key);
        if (cached != null) return cached;
        int value = needTargetUncached(level, faction, res);
        NEED_TARGET.put(key, value);
        return value;
    }

    private static int needTargetUncached(ServerLevel level, VillageFaction faction, MerchantResources.Res res) {
        if (res.isBuild()) {
            int cap = VillageMaterialStock.capFor(level, faction);
            double scale = faction.center != null ? MerchantResources.demandScale(level, faction.center, res) : 1.0;
            // Example: a material cap of 200 at demand scale 0.5 gives a target of 100; the result
            // is never below 1.
            return Math.max(1, (int) Math.round(cap * scale));
        }
        int perVillage = VRConfig.COMMON.MERCHANT_EQUIP_NEED_TARGET.get();
        // A faction with no centers still counts as one village.
        int villages = Math.max(1, (int) com.example.villagerecruits.faction.VillageFactionManager
                .getAllCentersOfFaction(faction).stream().filter(java.util.Objects::nonNull).count());
        return perVillage * villages;
    }

    /** Current stocked units of a resource, summed across all stocks that
     *  feed it. */
    public static int currentStock(VillageFaction faction, MerchantResources.Res res) {
        if (res.isBuild()) {
            return VillageMaterialStock.get(faction, res.family);
        }
        int total = 0;
        for (String key : MerchantResources.stockKeys(res)) {
            total += VillageEquipmentStock.get(faction, key);
        }
        return total;
    }

    /**
     * Units of {@code res} per emerald at which this settlement buys, given
     * {@code simulatedStock}, or {@link #CLOSED}. Player settlements use
     * their own price and close at their buy cap or, for build resources, at
     * the material cap. AI villages scale the base rate by value weight over
     * {@link #needFactor} and close once their target is met.
     */
    public static int unitsPerEmerald(ServerLevel level, VillageFaction faction,
                                      MerchantResources.Res res, int simulatedStock) {
        // A side the owner closed is not traded at all.
        if (faction != null && !MerchantData.buyEnabled(faction.id, res.key)) return CLOSED;
        if (isPlayerFaction(faction)) {
            // Per-resource inventory target: a side that has fulfilled its
            // want is closed for this resource.
            int buyCap = MerchantData.buyCapFor(faction.id, res.key);
            // A buy cap of 0 or below means no cap.
            if (buyCap > 0 && simulatedStock >= buyCap) return CLOSED;
            // Build resources also close once the stockpile is at its
            // material cap.
            if (res.isBuild() && simulatedStock >= VillageMaterialStock.capFor(level, faction)) return CLOSED;
            int price = MerchantData.priceFor(level, faction.id, res.key);
            // A price of 0 or below closes the side.
            return price > 0 ? price : CLOSED;
        }
        double factor = needFactor(level, faction, res, simulatedStock);
        if (factor <= 0.0) return CLOSED; // target already met
        int base = res.isBuild()
                ? VRConfig.COMMON.MERCHANT_BUILD_BASE_UNITS_PER_EMERALD.get()
                : VRConfig.COMMON.MERCHANT_EQUIP_BASE_UNITS_PER_EMERALD.get();
        // Example: a base of 8 at weight 1.0 gives 8 units per emerald at factor 1 but 32 at
        // factor 0.25, so lower need means the village pays less per unit.
        return Math.max(1, (int) Math.round(base * res.valueWeight / factor));
    }

    /**
     * Units of {@code res} per emerald at which this settlement sells, or
     * {@link #CLOSED}. Player settlements sell at their own sell price once
     * the side is enabled. AI villages sell only while the stock is above
     * the need target and {@code MERCHANT_AI_SELLS_SURPLUS} is on, at the
     * base rate scaled up by the glut (at most double) and down by the sell
     * spread.
     */
    public static int sellUnitsPerEmerald(ServerLevel level, VillageFaction faction,
                                          MerchantResources.Res res, int simulatedStock) {
        if (faction == null || res == null) return CLOSED;
        if (!VRConfig.COMMON.MERCHANT_SHOP_ENABLED.get()) return CLOSED;
        double spread = Math.max(1.0, VRConfig.COMMON.MERCHANT_SELL_SPREAD.get());
        if (isPlayerFaction(faction)) {
            // Flat rate at the player's own sell price, at least 1.
            if (!MerchantData.shopEnabled(faction.id, res.key)) return CLOSED;
            // No stock check is made here; sellableUnits limits how much can leave.
            return Math.max(1, MerchantData.sellPriceFor(level, faction.id, res.key));
        }
        // AI village: sell only when enabled and the stock is above the need
        // target.
        if (!VRConfig.COMMON.MERCHANT_AI_SELLS_SURPLUS.get()) return CLOSED;
        int target = needTarget(level, faction, res);
        // Stock exactly at the target is not a surplus.
        if (target <= 0 || simulatedStock <= target) return CLOSED; // not surplus-rich
        int base = res.isBuild()
                ? VRConfig.COMMON.MERCHANT_BUILD_BASE_UNITS_PER_EMERALD.get()
                : VRConfig.COMMON.MERCHANT_EQUIP_BASE_UNITS_PER_EMERALD.get();
        double neutral = base * res.valueWeight;
        double glut = Math.min(2.0, (double) simulatedStock / target);
        // Example: a base of 8 at weight 1 with stock 300 against a target of 100 caps the glut at
        // 2, giving 16; a spread of 1.5 makes 10.67, floored to 10.
        return Math.max(1, (int) Math.floor(neutral * glut / spread));
    }

    /** Units a village is willing to SELL of {@code res} above its need floor
     *  (target for AI villages, the player's reserve for the player shop), so a
     *  sale can never strip it back below what it reserved. */
    public static int sellableUnits(ServerLevel level, VillageFaction faction, MerchantResources.Res res) {
        if (faction == null || res == null) return 0;
        int stock = currentStock(faction, res);
        int floor = isPlayerFaction(faction)
                ? MerchantData.reserveFor(faction.id, res.key)
                : needTarget(level, faction, res);
        // Example: stock 50 with a reserve of 20 leaves 30 sellable; a negative floor counts as 0.
        return Math.max(0, stock - Math.max(0, floor));
    }
}
