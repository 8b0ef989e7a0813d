package com.example.villagerecruits.tanks;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bridge to Laendli Transportation ({@code laendli_transport}), the mod whose armoured vehicles
 * the tank factories build and crew.
 */
public final class TankBridge {
    private TankBridge() {}

    private static final String MOD_ID = "laendli_transport";

    /** True when the tank mod is loaded and has registered its vehicles. */
    public static boolean available() {
        if (ModList.get() == null || !ModList.get().isLoaded(MOD_ID)) return false;
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (MOD_ID.equals(id.m_135827_())) return true;
        }
        return false;
    }
}
