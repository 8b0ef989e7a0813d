package com.example.villagerecruits.armory;

import com.example.villagerecruits.events.FirearmModFlags;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.firearms.musket.MusketGuns;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;
import com.example.villagerecruits.technology.datapack.TechUnlocks;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Maps items to the technology that unlocks them and checks whether a faction
 * may field them.
 */
public final class TechRequirements {

    private TechRequirements() {}

    /**
     * The tech an item needs, or {@code null} when it is not gated. Datapack
     * gating ({@link TechUnlocks}) answers first, then TaCZ guns, then the
     * built-in id rules of {@link #requiredFor(String)}.
     */
    public static Technology requiredFor(Item item) {
        if (item == null) return null;
        // Datapack gating is checked only when it has entries, and it takes precedence over the
        // TaCZ and id rules.
        if (!TechUnlocks.isEmpty()) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            Technology fromPack = key == null ? null : TechUnlocks.gatingTech(key.toString());
            if (fromPack != null) return fromPack;
        }
        // TaCZ guns are matched by interface, so they are gated even when registered outside the
        // tacz namespace.
        if (isTaczGun(item)) return Technology.PRECISION_FIREARMS;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return requiredFor(key == null ? null : key.toString());
    }

    /**
     * The tech a held weapon needs: {@link #requiredFor(Item)}, falling back to
     * the item's namespace — any tacz item needs Precision Firearms, any
     * crusty_chunks item Firearm Machining.
     */
    public static Technology requiredForHeldWeapon(Item item) {
        Technology direct = requiredFor(item);
        if (direct != null) return direct;
        if (item == null) return null;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        String namespace = key.m_135827_();
        if ("tacz".equals(namespace)) return Technology.PRECISION_FIREARMS;
        // crusty_chunks items outside the three gun paths are gated only here, not by requiredFor.
        if ("crusty_chunks".equals(namespace)) return Technology.FIREARM_MACHINING;
        return null;
    }

    /**
     * Whether the faction may field {@code item} as a weapon. Ranked musket guns
     * are checked against {@link #musketTierCap}; custom techs also need the
     * level that unlocks the item; other musket items are also allowed with
     * Basic Firearms.
     */
    public static boolean isWeaponUnlocked(VillageFaction faction, Item item) {
        if (cheating(faction)) return true;
        Technology needed = requiredForHeldWeapon(item);
        if (needed == null) return true;
        if (needed == Technology.MUSKETS) {
            int guns = musketRankOf(item);
            // Ranked guns use only the rank cap. For example, a faction with Basic Firearms alone
            // (cap 1) may field the musket but not the blunderbuss. Rank 0 musket items fall
            // through.
            if (guns > 0) return guns <= musketTierCap(faction);
        }
        // A custom tech needs to be active and also needs the level that unlocks this item.
        if (needed.custom) {
            ResourceLocation gun = ForgeRegistries.ITEMS.getKey(item);
            return TechAccess.isActive(faction, needed)
                    && customLevelMet(faction, needed, gun == null ? null : gun.toString());
        }
        if (TechAccess.isActive(faction, needed)) return true;
        // Unranked MUSKETS items are also allowed with Basic Firearms alone.
        return needed == Technology.MUSKETS && TechAccess.isActive(faction, Technology.BASIC_FIREARMS);
    }

    /**
     * The musket rank of a gun: 1 for the musket, 2 for the bayonet musket and
     * the blunderbuss, 3 for the scoped musket, 0 for every other item.
     */
    public static int musketRankOf(Item item) {
        if (item == null) return 0;
        if (item == MusketGuns.musket()) return 1;
        if (item == MusketGuns.bayonet() || item == MusketGuns.blunderbuss()) return 2;
        if (item == MusketGuns.scoped()) return 3;
        return 0;
    }

    /**
     * The highest musket rank the faction may field (0 = none): 1 with Basic
     * Firearms, 2 at musketry level 1, 3 at level 2 or above.
     */
    public static int musketTierCap(VillageFaction faction) {
        // Musketry level 0 with Basic Firearms gives cap 1, level 1 gives 2, and level 2 or above
        // gives 3.
        int musketry = TechAccess.effectiveLevel(faction, Technology.MUSKETS);
        if (musketry >= 2) return 3;
        if (musketry >= 1) return 2;
        if (TechAccess.isActive(faction, Technology.BASIC_FIREARMS)) return 1;
        return 0;
    }

    // TaCZ's gun interface, resolved lazily by name; NOT_LOADED marks a failed lookup.
    private static final Class<?> NOT_LOADED = TechRequirements.class;
    /**
     * null means the lookup has not been tried yet, and NOT_LOADED means it failed. Two threads
     * may both run the lookup, and each stores the same outcome.
     */
    private static volatile Class<?> taczGunInterface;

    /**
     * Whether {@code item} implements TaCZ's gun interface. The interface is
     * looked up by name so TaCZ stays optional, and the result is cached.
     */
    public static boolean isTaczGun(Item item) {
        // The flag is checked first, so the lookup is never attempted when TaCZ is absent.
        if (item == null || !FirearmModFlags.TACZ_PRESENT) return false;
        Class<?> resolved = taczGunInterface;
        if (resolved == null) {
            try {
                resolved = Class.forName("com.tacz.guns.api.item.IGun");
            } catch (Throwable ignored) {
                // A missing interface means no item counts as a TaCZ gun.
                resolved = NOT_LOADED;
            }
            // A failed lookup is cached too, so it is not retried.
            taczGunInterface = resolved;
        }
        return resolved != NOT_LOADED && resolved.isInstance(item);
    }

    /** The tech an item id needs, or {@code null} when it is not gated. */
    public static Technology requiredFor(String itemId) {
        if (itemId == null || itemId.isBlank()) return null;
        String id = itemId.trim().toLowerCase(Locale.ROOT);
        int colon = id.indexOf(':');
        // A missing or leading colon means minecraft. For example, "Saddle" and ":saddle" both
        // become minecraft:saddle.
        String namespace = colon > 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        Technology fromPack = TechUnlocks.gatingTech(namespace + ":" + path);
        if (fromPack != null) return fromPack;

        if ("musketmod".equals(namespace)) return Technology.MUSKETS;
        if ("crusty_chunks".equals(namespace) && isWariumGunPath(path)) return Technology.FIREARM_MACHINING;
        if ("tacz".equals(namespace)) return Technology.PRECISION_FIREARMS;
        // Golden foods and horse items are matched on path only, so these paths are gated in any
        // namespace.
        if (path.equals("golden_apple") || path.equals("enchanted_golden_apple") || path.equals("golden_carrot")) {
            return Technology.GOLDEN_FOODS;
        }
        if (path.equals("saddle") || path.endsWith("_horse_armor")) return Technology.HORSES;
        return null;
    }

    /** Whether a crusty_chunks item path is one of the gated guns. */
    private static boolean isWariumGunPath(String path) {
        return path != null && switch (path) {
            case "revolver_animated", "automatic_rifle", "battle_rifle" -> true;
            default -> false;
        };
    }

    /** Whether the faction may hand out this item id — see {@link #requiredFor}. */
    public static boolean isUnlocked(VillageFaction faction, String itemId) {
        if (cheating(faction)) return true;
        Technology needed = requiredFor(itemId);
        if (needed == null) return true;
        // Only the id rules apply here, without the musket rank cap or the Basic Firearms fallback
        // of isWeaponUnlocked.
        return TechAccess.isActive(faction, needed) && customLevelMet(faction, needed, itemId);
    }

    /**
     * The tech that keeps the item locked, or {@code null} when the item is
     * unlocked.
     */
    public static Technology blockingTech(VillageFaction faction, String itemId) {
        if (cheating(faction)) return null;
        Technology needed = requiredFor(itemId);
        if (needed == null) return null;
        if (!TechAccess.isActive(faction, needed)) return needed;
        // The tech is still reported when it is active but its level is too low for this item.
        return customLevelMet(faction, needed, itemId) ? null : needed;
    }

    /**
     * For a custom tech, whether the faction's level reaches the level that
     * unlocks the item; always true for other techs.
     */
    private static boolean customLevelMet(VillageFaction faction, Technology needed, String itemId) {
        if (needed == null || !needed.custom || itemId == null) return true;
        int required = needed.levelUnlocking(itemId);
        // A required level of 1 or below needs only the tech to be active, and callers check that.
        if (required <= 1) return true;
        return TechAccess.effectiveLevel(faction, needed) >= required;
    }

    /** Factions in cheat mode have everything unlocked. */
    private static boolean cheating(VillageFaction faction) {
        // A null faction never counts as cheating.
        return faction != null && faction.cheatMode;
    }
}
