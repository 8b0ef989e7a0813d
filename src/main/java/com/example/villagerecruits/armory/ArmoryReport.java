package com.example.villagerecruits.armory;

import com.example.villagerecruits.armory.auto.DoctrineMaterials;
import com.example.villagerecruits.armory.auto.VillageAutoGear;
import com.example.villagerecruits.economy.VillageEquipmentTiers;
import com.example.villagerecruits.faction.VillageFaction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The armory report of one faction ({@code /vrarmorydiag dump}): its loadouts, the gear filed
 * per rank, kind and tier, its doctrine and its measured income, written as a text file to
 * {@code <world>/village_recruits/armory_<faction>.txt}.
 */
public final class ArmoryReport {

    private ArmoryReport() {}

    /** Where the report went, or {@code path == null} and why it could not be written. */
    public record Written(Path path, String error) {}

    /**
     * Builds the report and writes it. At {@code detail} 2 or more the doctrine is explained
     * slot by slot for every rank, not just for soldiers.
     */
    public static Written buildAndWrite(ServerLevel level, VillageFaction f, int detail) {
        List<String> lines = new ArrayList<>();
        lines.add("Armory report for " + f.id + " at game time " + level.m_46467_());
        lines.add("Best equipment tier: " + VillageEquipmentTiers.bestTierFor(f));
        lines.add("");
        lines.add("== Loadouts");
        for (TroopClass rank : TroopClass.values()) lines.add(rank + ": " + ArmoryAccess.loadoutFor(f, rank));
        lines.add("");
        lines.add("== Gear sets");
        for (Map.Entry<GearKey, GearSet> e : f.gear.entrySet()) {
            lines.add(e.getKey().rank() + " " + e.getKey().kind() + " tier " + e.getKey().tier());
            for (ArmorySlot slot : ArmorySlot.values()) {
                String pins = String.join(", ", e.getValue().pins(slot)).strip();
                if (!pins.isEmpty()) lines.add("  " + slot + ": " + pins);
            }
        }
        lines.add("");
        lines.add("== Doctrine");
        for (TroopClass rank : TroopClass.values()) {
            if (rank != TroopClass.SOLDIER && detail < 2) continue;
            for (TroopKind kind : TroopKind.values()) {
                for (String line : VillageAutoGear.explain(level, f, rank, kind)) lines.add(line.replaceAll("§.", ""));
            }
        }
        lines.add("Materials wanted: " + String.join(", ", DoctrineMaterials.wantedBy(level, f)));
        lines.add("");
        lines.add("== Measured income (per economy cycle)");
        for (Map.Entry<String, Double> e : new TreeMap<>(f.incomeRates).entrySet()) {
            lines.add(e.getKey() + " " + String.format(Locale.ROOT, "%.2f", e.getValue()));
        }
        Path file = level.m_7654_().m_129843_(LevelResource.f_78182_).resolve("village_recruits")
                .resolve("armory_" + f.id + ".txt").normalize();
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
            return new Written(file, null);
        } catch (IOException e) {
            return new Written(null, e.toString());
        }
    }
}
