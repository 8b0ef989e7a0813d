package com.example.villagerecruits.armory.auto;

import com.example.villagerecruits.armory.ArmoryAccess;
import com.example.villagerecruits.armory.ArmoryIds;
import com.example.villagerecruits.armory.ArmorySlot;
import com.example.villagerecruits.armory.GearKey;
import com.example.villagerecruits.armory.GearSet;
import com.example.villagerecruits.armory.TechRequirements;
import com.example.villagerecruits.armory.TroopClass;
import com.example.villagerecruits.armory.TroopKind;
import com.example.villagerecruits.armory.cost.ArmoryPricing;
import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.VillageEquipmentTiers;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ArmorItem;

/**
 * An AI village's own choice of gear. For every rank and kind, at each tier up to the faction's
 * best, each slot gets the best {@link GearCatalog} candidate that its research allows, whose
 * main material (the largest part of its price) is of no higher tier, and whose price is all in
 * materials the faction holds or produces: what it can keep supplying, not what it could buy once.
 */
public final class VillageAutoGear {

    private VillageAutoGear() {}

    /** Files the faction's choice in {@link VillageFaction#gear}; nothing when it has no tier. */
    public static void decide(ServerLevel level, VillageFaction f) {
        int best = VillageEquipmentTiers.bestTierFor(f);
        if (f == null || best <= 0) return;
        for (int tier = 1; tier <= best; tier++) {
            Map<ArmorySlot, List<String>> pins = new EnumMap<>(ArmorySlot.class);
            for (ArmorySlot slot : ArmorySlot.values()) {
                String id = pick(level, f, slot, tier, new ArrayList<>());
                if (id != null) pins.put(slot, List.of(id));
            }
            for (TroopClass rank : TroopClass.values()) {
                for (TroopKind kind : TroopKind.values()) f.gear.put(new GearKey(rank, kind, tier), new GearSet(pins));
            }
        }
        if (level != null) VillageFactionSaveData.get(level).m_77762_();
    }

    /** The choice for one rank and kind at the tier its loadout wears, slot by slot. */
    public static Iterable<String> explain(ServerLevel level, VillageFaction f, TroopClass rank, TroopKind kind) {
        List<String> lines = new ArrayList<>();
        int best = VillageEquipmentTiers.bestTierFor(f);
        int tier = ArmoryAccess.loadoutFor(f, rank).effectiveTier(rank, best);
        lines.add("§7" + rank + " " + kind + " at tier " + tier + " (best " + best + ")");
        if (tier <= 0) {
            lines.add(best > 0 ? "§8the loadout is capped at tier 0: nothing is chosen"
                    : "§8no equipment material in stock: nothing is chosen");
            return lines;
        }
        for (ArmorySlot slot : ArmorySlot.values()) {
            List<String> why = new ArrayList<>();
            String id = pick(level, f, slot, tier, why);
            lines.add(id != null ? "§7" + slot + ": §f" + id + " §8(" + ArmoryPricing.priceOf(level, id) + ")"
                    : "§7" + slot + ": §8none" + (why.isEmpty() ? "" : " - " + why.get(0)));
        }
        return lines;
    }

    /**
     * The best candidate for the slot at the tier, or {@code null}; the reason each better
     * candidate was passed over goes into {@code why}.
     */
    private static String pick(ServerLevel level, VillageFaction f, ArmorySlot slot, int tier, List<String> why) {
        for (GearCatalog.Candidate c : GearCatalog.forSlot(slot)) {
            boolean unlocked = c.item() instanceof ArmorItem
                    ? TechRequirements.isUnlocked(f, ArmoryIds.baseId(c.id()))
                    : TechRequirements.isWeaponUnlocked(f, c.item());
            if (!unlocked) { why.add(c.id() + ": not researched"); continue; }
            ItemPrice price = ArmoryPricing.priceOf(level, c.id());
            if (price == null || price.isRefused()) {
                why.add(c.id() + ": " + (price == null ? "unknown item" : price.refusal()));
                continue;
            }
            String missing = null;
            String main = null;
            for (Map.Entry<String, Integer> e : price.materials().entrySet()) {
                if (main == null || e.getValue() > price.materials().get(main)) main = e.getKey();
                if (missing == null && !supplied(f, e.getKey())) missing = e.getKey();
            }
            int itemTier = VillageEquipmentTiers.tierOf(main);
            if (itemTier > tier) { why.add(c.id() + ": above tier " + tier); continue; }
            if (missing != null) { why.add(c.id() + ": no " + missing + " held or produced"); continue; }
            return c.id();
        }
        return null;
    }

    /** Whether the faction holds some of the material, or measures an income of it. */
    private static boolean supplied(VillageFaction f, String key) {
        ResourceFamily family = ResourceFamily.parse(key);
        if (family != null) return VillageMaterialStock.get(f, family) > 0;
        return VillageEquipmentStock.get(f, key) > 0 || f.incomeRates.getOrDefault(key, 0.0) > 0;
    }
}
