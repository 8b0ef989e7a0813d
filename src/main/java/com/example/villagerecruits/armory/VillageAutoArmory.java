package com.example.villagerecruits.armory;

import com.example.villagerecruits.armory.auto.VillageAutoGear;
import com.example.villagerecruits.economy.VillageEquipmentTiers;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * Periodically adjusts the soldier loadout of AI village factions from their stock:
 *
 * <ul>
 *   <li>too little iron → soldiers are capped one tier below the best tier;</li>
 *   <li>plenty of wood → soldiers always carry a shield ({@link Loadout.ShieldRule#ALWAYS});</li>
 *   <li>then {@link VillageAutoGear} makes its own decisions.</li>
 * </ul>
 *
 * <p>Factions without any equipment tier are left alone.
 */
public final class VillageAutoArmory {

    private VillageAutoArmory() {}

    /** Per-faction game time of the last review. */
    private static final Map<String, Long> LAST_EVAL = new HashMap<>();
    /** Game ticks between two reviews of the same faction. */
    private static final long COOLDOWN_TICKS = 12000L;

    /** Clears the per-faction review times. */
    public static void reset() {
        LAST_EVAL.clear();
    }

    public static void tick(ServerLevel level) {
        if (level == null) return;
        long now = level.m_46467_();
        // The loop runs over a snapshot, so changes to the faction list during decide do not
        // disturb it.
        for (VillageFaction faction : new ArrayList<>(VillageFactionManager.getAllFactions())) {
            if (faction == null || faction.id == null) continue;
            if (!VillageFactionManager.isAiVillageFaction(faction.id)) continue;
            Long last = LAST_EVAL.get(faction.id);
            if (last != null && now - last < COOLDOWN_TICKS) continue;
            // The time is stored before decide, so a review that throws still waits out the
            // cooldown.
            LAST_EVAL.put(faction.id, now);
            decide(level, faction);
        }
    }

    /** Runs one review for the faction. */
    public static void decide(ServerLevel level, VillageFaction faction) {
        int bestTier = VillageEquipmentTiers.bestTierFor(faction);
        if (bestTier <= 0) return; // no equipment tier to fit out from

        // The loadout is edited on a copy and only applied through setLoadout.
        Loadout soldiers = ArmoryAccess.loadoutFor(faction, TroopClass.SOLDIER).copy();

        // (1) Fewer than four spendable iron ingots per troop: cap soldiers one tier
        //     below the best tier; otherwise no cap.
        int iron = VillageEquipmentStock.spendable(faction, "iron_ingot");
        // A faction with no recruits is judged as one troop, so fewer than 4 iron makes it
        // iron-poor.
        int troops = Math.max(1, faction.recruits.size());
        boolean ironPoor = iron < troops * 4;
        // For example, 5 troops need 20 iron: with 19 the cap is the best tier minus 1. This
        // overwrites any earlier cap on every review.
        soldiers.armorTierCap = ironPoor ? Math.max(0, bestTier - 1) : Loadout.TIER_AUTO;

        // (2) More than eight spendable wood per troop: shields always; otherwise auto.
        int wood = VillageMaterialStock.spendable(faction, ResourceFamily.WOOD);
        // The comparison is strict: 5 troops with 40 wood stay on AUTO, and 41 wood gives ALWAYS.
        soldiers.shield = wood > troops * 8 ? Loadout.ShieldRule.ALWAYS : Loadout.ShieldRule.AUTO;

        ArmoryAccess.setLoadout(level, faction, TroopClass.SOLDIER, soldiers);

        // (3) With the soldier loadout set, let the auto gear run.
        VillageAutoGear.decide(level, faction);
    }
}
