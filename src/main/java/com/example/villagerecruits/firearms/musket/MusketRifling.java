package com.example.villagerecruits.firearms.musket;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Rifled barrels: a MusketMod gun shoots with the scoped musket's spread.
 */
public final class MusketRifling {

    private MusketRifling() {}

    /** Spread multiplier for a shot from {@code weapon}; 1 leaves it as it is. */
    public static float spreadFactorFor(ItemStack weapon) {
        if (weapon == null || weapon.m_41619_()) return 1F;
        var id = ForgeRegistries.ITEMS.getKey(weapon.m_41720_());
        return id != null && "musketmod".equals(id.m_135827_()) ? MusketBallistics.spreadFactor() : 1F;
    }
}
