package com.example.villagerecruits.armory.auto;

import com.example.villagerecruits.armory.ArmoryAccess;
import com.example.villagerecruits.armory.ArmorySlot;
import com.example.villagerecruits.armory.GearKey;
import com.example.villagerecruits.armory.GearSet;
import com.example.villagerecruits.armory.TroopClass;
import com.example.villagerecruits.armory.TroopKind;
import com.example.villagerecruits.armory.cost.ArmoryPricing;
import com.example.villagerecruits.armory.cost.ItemPrice;
import com.example.villagerecruits.economy.VillageEquipmentTiers;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.technology.TechCosts;
import com.example.villagerecruits.technology.Technology;
import com.example.villagerecruits.technology.VillageAutoResearch;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/**
 * The set of raw material ids a faction's <em>doctrine</em> asks for: the
 * materials of the armory gear fitted to every rank and kind at the faction's
 * best equipment tier, plus iron when the next level of the technology its
 * research would choose costs ingots.
 *
 * <p>Computed on request and never persisted: it is a lookup over live data.</p>
 */
public final class DoctrineMaterials {

    private DoctrineMaterials() {}

    /**
     * The raw material ids doctrine wants sourced this cycle, or an empty set
     * when the level or faction is missing or nothing is wanted.
     */
    public static Set<String> wantedBy(ServerLevel level, VillageFaction f) {
        // A linked set keeps the order materials are first met and holds each id once, however
        // many gear sets share it.
        Set<String> out = new LinkedHashSet<>();
        if (level == null || f == null) return out;
        // At least tier 1, even when the faction's best tier is 0.
        int tier = Math.max(1, VillageEquipmentTiers.bestTierFor(f));
        for (TroopClass rank : TroopClass.values()) {
            for (TroopKind kind : TroopKind.values()) {
                GearSet set = ArmoryAccess.gearFor(f, new GearKey(rank, kind, GearKey.clampTier(tier)));
                // A rank and kind with no gear set, or an empty one, adds nothing. It is skipped
                // rather than failing the whole lookup.
                if (set == null || set.isEmpty()) continue;
                collect(level, out, set);
            }
        }
        // The technology research would pick next; an ingot cost on its next
        // level asks for iron. Guarded so a failure here keeps the gear materials.
        try {
            Technology wanted = VillageAutoResearch.choose(level, f);
            if (wanted != null) {
                TechCosts.Price price = TechCosts.nextLevelPrice(f, wanted);
                if (price != null && price.ingots() > 0) out.add("iron_ingot");
            }
        } catch (Throwable ignored) { /* no research materials this cycle */ }
        return out;
    }

    private static void collect(ServerLevel level, Set<String> out, GearSet set) {
        for (ArmorySlot slot : ArmorySlot.values()) {
            // Every pinned item id in every slot is priced, so all the materials of a multi-pin
            // slot are wanted.
            for (String id : set.pins(slot)) priceInto(level, out, id);
        }
    }

    private static void priceInto(ServerLevel level, Set<String> out, String id) {
        if (id == null || id.isEmpty()) return; // empty pin
        ItemPrice price = ArmoryPricing.priceOf(level, id);
        // Only the material ids are kept and the amounts are discarded. The set says what is
        // wanted, not how much.
        if (price != null && price.materials() != null) out.addAll(price.materials().keySet());
    }
}
