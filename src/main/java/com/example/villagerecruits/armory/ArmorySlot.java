package com.example.villagerecruits.armory;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * The armory's slots: four armour pieces and three weapon slots. Slot names are
 * what the legacy {@code Items} block of a {@link Loadout} is keyed by.
 */
public enum ArmorySlot {
    HEAD(EquipmentSlot.HEAD, false),
    CHEST(EquipmentSlot.CHEST, false),
    LEGS(EquipmentSlot.LEGS, false),
    FEET(EquipmentSlot.FEET, false),
    MELEE(EquipmentSlot.MAINHAND, true),
    /** Carried, not held in a fixed hand: no vanilla slot. */
    RANGED(null, true),
    OFFHAND(EquipmentSlot.OFFHAND, true);

    private final EquipmentSlot vanillaSlot;
    private final boolean weapon;

    ArmorySlot(EquipmentSlot vanillaSlot, boolean weapon) {
        this.vanillaSlot = vanillaSlot;
        this.weapon = weapon;
    }

    /** True for the weapon slots: melee, ranged and off-hand. */
    public boolean isWeapon() {
        return weapon;
    }

    /** The vanilla equipment slot this slot is worn or held in, or {@code null} for {@link #RANGED}. */
    public EquipmentSlot vanillaSlot() {
        return vanillaSlot;
    }

    /** The slot with this name, case-insensitive, or {@code null} when unknown. */
    public static ArmorySlot byName(String name) {
        if (name == null) return null;
        for (ArmorySlot s : values()) if (s.name().equalsIgnoreCase(name.trim())) return s;
        return null;
    }
}
