package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.armory.TechRequirements;
import com.example.villagerecruits.armory.cost.ArmoryPricing;
import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Player-set item orders: the merchant forges pieces of an item for a
 * faction up to the cap the player set, paying the item's price from the
 * faction (nothing when the item is free). Finished pieces wait until the
 * player takes them from the merchant. State lives in
 * {@link MerchantData#ORDER_CAP}/{@link MerchantData#ORDER_MADE}/
 * {@link MerchantData#ORDER_PRICE}, keyed by faction id and item id.
 */
public final class MerchantOrders {

    private MerchantOrders() {}

    /** One ordered item's view — {@code made} is the number of finished
     *  pieces waiting to be taken, {@code price} the per-piece emerald
     *  price. */
    public record Order(String itemId, String display, int cap, int made, int price,
                        boolean makeable, String refusal) {}

    /** Every item on the faction's order book (cap above 0), sorted by item
     *  id, with whether it can be made and, if not, why. */
    public static List<Order> ordersOf(ServerLevel level, VillageFaction faction) {
        List<Order> out = new ArrayList<>();
        // A null faction or id yields an empty list, never null.
        if (faction == null || faction.id == null) return out;
        Map<String, Integer> caps = MerchantData.ORDER_CAP.get(faction.id);
        if (caps == null || caps.isEmpty()) return out;
        List<String> ids = new ArrayList<>(caps.keySet());
        Collections.sort(ids);
        for (String id : ids) {
            // Negative stored caps count as no order.
            int cap = Math.max(0, caps.getOrDefault(id, 0));
            if (cap <= 0) continue; // 0 = no order, nothing in the book
            ItemPrice priced = ArmoryPricing.priceOf(level, id);
            boolean priceable = priced != null && !priced.isRefused();
            boolean onTech = unlocked(faction, id);
            // A pricing refusal is reported before the tech gate, and refusal is null only when
            // the order is makeable.
            String refusal = !priceable ? (priced == null ? "unknown item" : priced.refusal())
                    : !onTech ? "not researched yet" : null;
            out.add(new Order(id, displayOf(id), cap,
                    madeOf(faction.id, id), priceOf(level, faction.id, id),
                    priceable && onTech, refusal));
        }
        return out;
    }

    /**
     * Missing entries and negative stored counts both read as 0.
     */
    public static int madeOf(String factionId, String itemId) {
        if (factionId == null || itemId == null) return 0;
        Map<String, Integer> m = MerchantData.ORDER_MADE.get(factionId);
        if (m == null) return 0;
        Integer v = m.get(itemId);
        return v == null ? 0 : Math.max(0, v);
    }

    public static int capOf(String factionId, String itemId) {
        if (factionId == null || itemId == null) return 0;
        Map<String, Integer> m = MerchantData.ORDER_CAP.get(factionId);
        if (m == null) return 0;
        Integer v = m.get(itemId);
        return v == null ? 0 : Math.max(0, v);
    }

    public static int priceOf(ServerLevel level, String factionId, String itemId) {
        Map<String, Integer> m = MerchantData.ORDER_PRICE.get(factionId);
        if (m != null) {
            Integer v = m.get(itemId);
            // An override is floored at 1, so a stored 0 or negative still charges one emerald.
            if (v != null) return Math.max(1, v);
        }
        return defaultPrice(level, itemId);
    }

    /** Default price: material units at the equipment units-per-emerald
     *  rate, scaled by the sell spread, plus the money cost. Floor 1. */
    public static int defaultPrice(ServerLevel level, String itemId) {
        ItemPrice priced = ArmoryPricing.priceOf(level, itemId);
        // Unknown or refused items fall back to 1, never 0.
        if (priced == null || priced.isRefused()) return 1;
        int units = 0;
        // Negative material counts are ignored rather than lowering the total.
        for (int n : priced.materials().values()) units += Math.max(0, n);
        int perEmerald = Math.max(1, VRConfig.COMMON.MERCHANT_EQUIP_BASE_UNITS_PER_EMERALD.get());
        double spread = Math.max(1.0, VRConfig.COMMON.MERCHANT_SELL_SPREAD.get());
        // Example: 10 units at 4 per emerald with spread 1.5 gives 10/4×1.5 = 3.75, ceiled to 4; a
        // money cost of 2 makes the price 6.
        int emeralds = (int) Math.ceil((double) units / perEmerald * spread);
        return Math.max(1, emeralds + Math.max(0, priced.money()));
    }

    /** Tech gate in item terms — armor goes by its base set id, everything
     *  else by the weapon unlocks. */
    public static boolean unlocked(VillageFaction faction, String itemId) {
        net.minecraft.world.item.Item item = itemOf(itemId);
        if (item == null) return false;
        // Armor is gated by its base set id, so each piece of a set unlocks together.
        if (item instanceof net.minecraft.world.item.ArmorItem) {
            return TechRequirements.isUnlocked(faction, com.example.villagerecruits.armory.ArmoryIds.baseId(itemId));
        }
        return TechRequirements.isWeaponUnlocked(faction, item);
    }

    public static String displayOf(String itemId) {
        net.minecraft.world.item.Item item = itemOf(itemId);
        // Items missing from the registry are shown by their raw id.
        return item == null ? itemId : new ItemStack(item).m_41786_().getString();
    }

    public static net.minecraft.world.item.Item itemOf(String itemId) {
        if (itemId == null || itemId.isEmpty()) return null;
        // Only ids present in the Forge item registry resolve; anything else yields null, which
        // callers treat as an unknown item.
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(itemId);
        return rl != null && net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(rl)
                ? net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl) : null;
    }

    // ---- Order settings ---------------------------------------------------

    /** Set an order's cap (clamped to the configured maximum; 0 removes the
     *  order from the book along with its price override). */
    public static void setCap(ServerLevel level, String factionId, String itemId, int cap) {
        if (factionId == null || itemId == null) return;
        int max = Math.max(1, VRConfig.COMMON.MERCHANT_ORDER_MAX_CAP.get());
        // Example: with a maximum of 64, a cap of 100 stores 64 and a cap of -3 removes the order.
        int clamped = Math.max(0, Math.min(max, cap));
        Map<String, Integer> caps = MerchantData.ORDER_CAP.computeIfAbsent(factionId, k -> new HashMap<>());
        if (clamped <= 0) {
            caps.remove(itemId);
            Map<String, Integer> price = MerchantData.ORDER_PRICE.get(factionId);
            // Dropping the override means a later re-order starts again from the default price.
            if (price != null) price.remove(itemId);
        } else {
            caps.put(itemId, clamped);
        }
        MerchantData.markDirty(level);
    }

    /** Per-item price override. */
    public static void setPrice(ServerLevel level, String factionId, String itemId, int price) {
        if (factionId == null || itemId == null) return;
        MerchantData.ORDER_PRICE.computeIfAbsent(factionId, k -> new HashMap<>())
                .put(itemId, Math.max(1, price));
        MerchantData.markDirty(level);
    }

    private static void setMade(ServerLevel level, String factionId, String itemId, int made) {
        Map<String, Integer> m = MerchantData.ORDER_MADE.computeIfAbsent(factionId, k -> new HashMap<>());
        // A count of 0 or below removes the entry, which madeOf reads as 0.
        if (made <= 0) m.remove(itemId); else m.put(itemId, made);
        MerchantData.markDirty(level);
    }

    // ---- Forging ----------------------------------------------------------

    /** Forges at most one piece per player faction per call: the first order
     *  below its cap that is unlocked, priceable, and either free or paid for
     *  by the faction. */
    public static void tick(ServerLevel level) {
        if (level == null) return;
        if (!VRConfig.COMMON.MERCHANT_SHOP_ENABLED.get()) return;
        if (MerchantData.ORDER_CAP.isEmpty()) return;
        for (Map.Entry<String, Map<String, Integer>> entry : MerchantData.ORDER_CAP.entrySet()) {
            String factionId = entry.getKey();
            // Only registered player settlements forge orders.
            if (factionId == null || entry.getValue() == null || entry.getValue().isEmpty()
                    || !PlayerBuildConsent.isPlayerFaction(factionId)) continue;
            VillageFaction faction = VillageFactionManager.getFaction(factionId);
            if (faction == null) continue;
            for (Map.Entry<String, Integer> o : entry.getValue().entrySet()) {
                String itemId = o.getKey();
                // A null cap is treated as no order.
                int cap = o.getValue() == null ? 0 : o.getValue();
                if (cap <= 0) continue;
                int made = madeOf(factionId, itemId);
                // Finished pieces still waiting count toward the cap, so forging stops at the cap
                // and resumes only after take lowers the count.
                if (made >= cap || !unlocked(faction, itemId)) continue;
                ItemPrice priced = ArmoryPricing.priceOf(level, itemId);
                // Free items are checked first and never charged; if the faction can't pay, the
                // loop moves on to the next order in the same call.
                if (priced != null && !priced.isRefused() && (priced.isFree() || priced.charge(level, faction))) {
                    setMade(level, factionId, itemId, made + 1);
                    break; // one piece per faction per call
                }
            }
        }
    }

    // ---- Taking finished pieces -------------------------------------------

    /** Take one finished piece of an item; {@link ItemStack#f_41583_} when
     *  none is ready or the item no longer exists. */
    public static ItemStack take(ServerLevel level, VillageFaction faction, String itemId) {
        if (faction == null || faction.id == null) return ItemStack.f_41583_;
        int made = madeOf(faction.id, itemId);
        if (made <= 0) return ItemStack.f_41583_;
        net.minecraft.world.item.Item item = itemOf(itemId);
        if (item == null) return ItemStack.f_41583_;
        // The item is resolved before the count drops, so a vanished item leaves the waiting count
        // unchanged.
        setMade(level, faction.id, itemId, made - 1);
        return new ItemStack(item);
    }
}
