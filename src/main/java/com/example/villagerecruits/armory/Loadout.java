package com.example.villagerecruits.armory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Equipment choices for one troop class: weapon, armor tier cap, shield rule and
 * enchantment preference. A {@link #TIER_AUTO} cap means no cap — see {@link #effectiveTier}.
 */
public final class Loadout {

    /** Sentinel tier for "no cap". */
    public static final int TIER_AUTO = -1;

    /**
     * A null, unknown or padded name never fails here: matching ignores case and surrounding
     * spaces, and anything unmatched becomes AUTO.
     */
    public enum ShieldRule {
        AUTO("Auto"), ALWAYS("Always"), NEVER("Never");
        public final String display;
        ShieldRule(String display) { this.display = display; }
        public static ShieldRule byName(String name) {
            if (name == null) return AUTO;
            for (ShieldRule r : values()) if (r.name().equalsIgnoreCase(name.trim())) return r;
            return AUTO;
        }
    }

    public enum EnchantPref {
        AUTO("Auto"), NONE("None"), OFFENSE("Offense"), DEFENSE("Defense");
        public final String display;
        EnchantPref(String display) { this.display = display; }
        public static EnchantPref byName(String name) {
            if (name == null) return AUTO;
            for (EnchantPref p : values()) if (p.name().equalsIgnoreCase(name.trim())) return p;
            return AUTO;
        }
    }

    public WeaponChoice weapon = WeaponChoice.AUTO;
    /** Top armor tier this troop type may wear, or {@link #TIER_AUTO}. */
    public int armorTierCap = TIER_AUTO;
    public ShieldRule shield = ShieldRule.AUTO;
    public EnchantPref enchants = EnchantPref.AUTO;

    public Loadout() {}

    public Loadout(WeaponChoice weapon, int armorTierCap, ShieldRule shield, EnchantPref enchants) {
        // Null choices become AUTO. The tier cap is not checked: any value other than TIER_AUTO
        // counts as an explicit cap and is clamped in effectiveTier.
        this.weapon = weapon == null ? WeaponChoice.AUTO : weapon;
        this.armorTierCap = armorTierCap;
        this.shield = shield == null ? ShieldRule.AUTO : shield;
        this.enchants = enchants == null ? EnchantPref.AUTO : enchants;
    }

    /** True when every choice is still on auto. */
    public boolean isUntouched() {
        return weapon == WeaponChoice.AUTO && armorTierCap == TIER_AUTO
                && shield == ShieldRule.AUTO && enchants == EnchantPref.AUTO;
    }

    /** Independent copy of this loadout. */
    public Loadout copy() {
        return new Loadout(weapon, armorTierCap, shield, enchants);
    }

    /**
     * The tier this rank wears. On auto, the rank's default offset below the
     * faction's best tier, kept at 1 or above when the faction has any tier.
     * An explicit cap is clamped to the faction's best tier.
     */
    public int effectiveTier(TroopClass rank, int factionBestTier) {
        // An explicit cap is held within 0 to the faction's best tier. For example, cap 5 with
        // best 3 gives 3, and cap -4 gives 0.
        if (armorTierCap != TIER_AUTO) {
            return Math.max(0, Math.min(factionBestTier, armorTierCap));
        }
        // For example, best 4 with offset 2 gives 2. Best 2 with offset 3 gives -1, which is
        // raised to 1. Best 0 skips the raise and ends at 0.
        int base = factionBestTier - rank.defaultTierOffset();
        if (factionBestTier >= 1) {
            base = Math.max(1, base);
        }
        // A negative offset would push the base above the best tier, so the tier is clamped again
        // here.
        return Math.max(0, Math.min(factionBestTier, base));
    }

    /**
     * Enums are stored by constant name. Renaming a ShieldRule or EnchantPref constant makes old
     * saves load as AUTO.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Weapon", weapon.name());
        tag.m_128405_("ArmorTierCap", armorTierCap);
        tag.m_128359_("Shield", shield.name());
        tag.m_128359_("Enchants", enchants.name());
        return tag;
    }

    public static Loadout load(CompoundTag tag) {
        Loadout out = new Loadout();
        if (tag == null) return out;
        out.weapon = WeaponChoice.byName(tag.m_128461_("Weapon"));
        // A tag without ArmorTierCap loads as TIER_AUTO, the same as a fresh Loadout, rather than
        // as an explicit cap.
        out.armorTierCap = tag.m_128441_("ArmorTierCap") ? tag.m_128451_("ArmorTierCap") : TIER_AUTO;
        out.shield = ShieldRule.byName(tag.m_128461_("Shield"));
        out.enchants = EnchantPref.byName(tag.m_128461_("Enchants"));
        return out;
    }

    /**
     * Reads an {@code Items} block into a per-slot map of item ids. Each entry is
     * either a single string or a list of strings; unknown slots and blank ids
     * are skipped.
     */
    public static Map<ArmorySlot, List<String>> loadLegacyItems(CompoundTag tag) {
        // An EnumMap iterates in slot declaration order. Slots that end up with no ids are never
        // put in the map.
        Map<ArmorySlot, List<String>> out = new EnumMap<>(ArmorySlot.class);
        if (tag == null || !tag.m_128441_("Items")) return out;
        CompoundTag pins = tag.m_128469_("Items");
        for (String key : pins.m_128431_()) {
            ArmorySlot slot = ArmorySlot.byName(key);
            if (slot == null) continue; // unknown slot name
            List<String> ids = new ArrayList<>();
            // 9 = list tag, 8 = string tag
            if (pins.m_128425_(key, 9)) {
                ListTag list = pins.m_128437_(key, 8);
                for (int i = 0; i < list.size(); i++) {
                    String id = list.m_128778_(i);
                    // Blank ids and repeats are dropped, and the first-seen order is kept.
                    if (!id.isBlank() && !ids.contains(id)) ids.add(id);
                }
            } else {
                String one = pins.m_128461_(key);
                if (!one.isBlank()) ids.add(one);
            }
            if (!ids.isEmpty()) out.put(slot, ids);
        }
        return out;
    }

    @Override
    public String toString() {
        return "Loadout{" + weapon + ", tierCap=" + armorTierCap + ", shield=" + shield
                + ", ench=" + enchants + "}";
    }
}
