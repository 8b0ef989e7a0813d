package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.armory.auto.DoctrineMaterials;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The goods a merchant trades. Building rows are the four
 * {@link ResourceFamily} values, keyed by {@code name()} (the key the
 * material reserve is read under); weapon rows are equipment-stock keys,
 * each traded as the item of the same id. One unit is one item.
 */
public final class MerchantResources {

    private MerchantResources() {}

    public enum Category { BUILD, WEAPON }

    /** One tradeable good. {@code family} is null for weapon goods. */
    public static final class Res {
        public final String key;
        public final String display;
        public final Category category;
        public final ResourceFamily family;
        /** Value relative to the base rate: units per emerald scale with it. */
        public final double valueWeight;
        /** The item one unit of this good is. */
        final String itemId;

        Res(String key, String display, Category category, ResourceFamily family, double valueWeight, String itemId) {
            this.key = key;
            this.display = display;
            this.category = category;
            this.family = family;
            this.valueWeight = valueWeight;
            this.itemId = itemId;
        }

        public boolean isBuild() { return category == Category.BUILD; }
    }

    // ---- The fixed rows ------------------------------------------------------

    private static final Map<String, Res> FIXED = new LinkedHashMap<>();

    static {
        build(ResourceFamily.WOOD, "Wood", 1.0, "minecraft:oak_planks");
        build(ResourceFamily.STONE, "Stone", 1.0, "minecraft:cobblestone");
        build(ResourceFamily.SAND, "Sand", 1.0, "minecraft:sand");
        build(ResourceFamily.WOOL, "Wool", 0.25, "minecraft:white_wool");
        weapon("iron_ingot", "Iron Ingot", 1.0);
        weapon("gold_ingot", "Gold Ingot", 0.5);
        weapon("copper_ingot", "Copper Ingot", 2.0);
        weapon("leather", "Leather", 1.0);
    }

    private static void build(ResourceFamily family, String display, double weight, String itemId) {
        FIXED.put(family.name(), new Res(family.name(), display, Category.BUILD, family, weight, itemId));
    }

    private static void weapon(String key, String display, double weight) {
        FIXED.put(key, new Res(key, display, Category.WEAPON, null, weight, "minecraft:" + key));
    }

    // ---- Lookup --------------------------------------------------------------

    /**
     * The good under {@code key}: a fixed row, a material family by any case,
     * or any other item id as a weapon good; null when no item has that id.
     */
    public static Res byKey(String key) {
        if (key == null || key.isEmpty()) return null;
        Res fixed = FIXED.get(key);
        if (fixed != null) return fixed;
        ResourceFamily family = ResourceFamily.parse(key);
        if (family != null) return FIXED.get(family.name());
        Item item = weaponItem(key);
        if (item == null) return null;
        return new Res(key, new ItemStack(item).m_41786_().getString(), Category.WEAPON, null, 1.0,
                String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
    }

    public static List<Res> all() { return new ArrayList<>(FIXED.values()); }

    public static List<Res> forCategory(Category category) {
        List<Res> out = new ArrayList<>();
        for (Res r : FIXED.values()) if (r.category == category) out.add(r);
        return out;
    }

    /** The fixed rows, then the faction's added materials, then what its
     *  doctrine wants; each key once. */
    public static List<Res> tradeablesFor(ServerLevel level, VillageFaction faction) {
        Map<String, Res> out = new LinkedHashMap<>(FIXED);
        if (faction != null) {
            for (String key : MerchantData.extraResources(faction.id)) add(out, key);
            for (String key : DoctrineMaterials.wantedBy(level, faction)) add(out, key);
        }
        return new ArrayList<>(out.values());
    }

    private static void add(Map<String, Res> out, String key) {
        Res r = byKey(key);
        if (r != null) out.putIfAbsent(r.key, r);
    }

    /**
     * Whether the faction owning the centre nearest {@code pos} wants
     * {@code res}: building families always, every row of a player faction,
     * otherwise what its doctrine asks for.
     */
    public static boolean isNeeded(ServerLevel level, BlockPos pos, Res res) {
        if (res == null) return false;
        if (res.isBuild()) return true;
        VillageFaction faction = VillageFactionManager.getFactionOwningNearestCenter(level, pos);
        if (faction == null) return false;
        if (MerchantPricing.isPlayerFaction(faction)) return true;
        return DoctrineMaterials.wantedBy(level, faction).contains(res.key);
    }

    /** Share of the material cap a village near {@code pos} aims to hold: all of it. */
    public static double demandScale(ServerLevel level, BlockPos pos, Res res) {
        return 1.0;
    }

    /** The equipment-stock keys whose counts make up a weapon good. */
    public static Iterable<String> stockKeys(Res res) {
        return List.of(res.key);
    }

    /** The item registered under {@code key} (namespace {@code minecraft} when none), or null. */
    public static Item weaponItem(String key) {
        ResourceLocation id = key == null ? null : ResourceLocation.m_135820_(key);
        return id != null && ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
    }

    // ---- The player's goods --------------------------------------------------

    /** Units of {@code res} in the inventory. */
    public static int countUnits(Inventory inv, Res res) {
        Item item = weaponItem(res.itemId);
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (item != null && s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    /** Removes up to {@code units} of {@code res}; returns how many were removed. */
    public static int removeUnits(Inventory inv, Res res, int units) {
        Item item = weaponItem(res.itemId);
        int left = units;
        for (int i = 0; i < inv.m_6643_() && left > 0 && item != null; i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_150930_(item)) continue;
            int take = Math.min(left, s.m_41613_());
            s.m_41774_(take);
            if (s.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
            left -= take;
        }
        inv.m_6596_();
        return units - left;
    }
}
