package com.example.villagerecruits.armory;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Camo kevlar armour and accessories from the {@code mm} mod for factions that
 * have researched Precision Firearms.
 */
public final class ModernUniform {

    /** Namespace of the mod that provides the uniform items. */
    public static final String MOD_ID = "mm";

    private ModernUniform() {}

    /** The camo colours; the pick is deterministic per faction. */
    public enum Camo {
        BLACK("black"), GREEN("green"), TAN("tan");

        public final String key;

        Camo(String key) {
            this.key = key;
        }
    }

    /** True when the config option is on, mm is loaded and the faction has Precision Firearms. */
    public static boolean applies(VillageFaction faction) {
        if (faction == null) return false;
        if (!VRConfig.COMMON.ARMORY_MODERN_UNIFORM.get()) return false;
        if (!ModList.get().isLoaded(MOD_ID)) return false;
        return TechAccess.isActive(faction, Technology.PRECISION_FIREARMS);
    }

    /** The faction's camo: a stable pick off the faction id. */
    public static Camo camoFor(VillageFaction faction) {
        // A missing faction or id falls back to BLACK.
        if (faction == null || faction.id == null) return Camo.BLACK;
        Camo[] camos = Camo.values();
        // floorMod keeps the index non-negative for negative hashes. String hashes are stable, so
        // a faction keeps its camo across restarts. Reordering or adding Camo constants reassigns
        // every faction.
        return camos[Math.floorMod(faction.id.hashCode(), camos.length)];
    }

    private static boolean isOfficer(TroopClass rank) {
        return rank == TroopClass.LEADER || rank == TroopClass.COMMANDER;
    }

    /** The camo armour piece for one body slot, or {@code null} for other slots. */
    public static Item armourFor(Camo camo, TroopClass rank, EquipmentSlot slot) {
        if (camo == null || slot == null) return null;
        String id = switch (slot) {
            case CHEST -> camo.key + "_kevlar_chestplate";
            case LEGS -> camo.key + "_kevlar_leggings";
            case FEET -> camo.key + "_kevlar_boots";
            case HEAD -> helmet(camo, rank);
            // Hand slots have no uniform piece.
            default -> null;
        };
        return id == null ? null : item(id);
    }

    /** Leaders and commanders get their own helmet; everyone else a camo-specific one. */
    private static String helmet(Camo camo, TroopClass rank) {
        // Rank is checked before camo, so leaders and commanders wear the same helmet whatever
        // their camo.
        if (rank == TroopClass.LEADER) return "black_ronin_helmet";
        if (rank == TroopClass.COMMANDER) return "c1300_helmet";
        // This switch has no default. A new Camo constant will not compile until it gets a case
        // here and in bodyRig.
        return switch (camo) {
            case GREEN -> "green_ssh68_helmet";
            case TAN -> "tan_combat_helmet";
            case BLACK -> "black_combat_helmet";
        };
    }

    /**
     * Accessories for one rank, keyed by accessory slot: a rig, a backpack, knee
     * pads and a balaclava for everyone; officers add a headset and night vision.
     * Items that are not registered are left out.
     */
    public static Map<String, Item> accessoriesFor(Camo camo, TroopClass rank) {
        // Insertion order is kept: body, back, knees, head, then the officer-only earwear and
        // facewear.
        Map<String, Item> out = new LinkedHashMap<>();
        if (camo == null) return out;
        boolean officer = isOfficer(rank);

        put(out, "body", bodyRig(camo, officer));
        put(out, "back", camo.key + "_backpack_" + (officer ? "t2" : "t1"));
        put(out, "knees", camo.key + "_knee_pads");
        put(out, "head", "black_military_balaclava");
        if (officer) {
            put(out, "earwear", "black_headset");
            put(out, "facewear", "black_pvs14");
        }
        return out;
    }

    /** The body rig for the camo, with a separate variant for officers. */
    private static String bodyRig(Camo camo, boolean officer) {
        return switch (camo) {
            case BLACK -> officer ? "black_plate_carrier_ammo" : "black_plate_carrier";
            case TAN -> officer ? "tan_plate_carrier_ammo" : "tan_plate_carrier";
            case GREEN -> officer ? "hexagon_rig" : "green_recon_rig";
        };
    }

    private static void put(Map<String, Item> out, String slot, String path) {
        Item item = item(path);
        // A null item leaves its slot out of the map rather than storing null.
        if (item != null) out.put(slot, item);
    }

    private static Item item(String path) {
        // Paths are lowercased before the id is built.
        if (path == null || path.isEmpty()) return null;
        ResourceLocation id = ResourceLocation.m_214293_(MOD_ID, path.toLowerCase(Locale.ROOT));
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }
}
