package com.example.villagerecruits.firearms.musket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * MusketMod's guns, looked up by id so the mod stays optional. Each is {@code null} when
 * MusketMod is not installed.
 */
public final class MusketGuns {

    private MusketGuns() {}

    /** MusketMod's mod id and item namespace. */
    public static final String MOD_ID = "musketmod";

    public static Item musket() { return gun("musket"); }

    public static Item bayonet() { return gun("musket_with_bayonet"); }

    public static Item blunderbuss() { return gun("blunderbuss"); }

    public static Item scoped() { return gun("musket_with_scope"); }

    private static Item gun(String path) {
        if (!ModList.get().isLoaded(MOD_ID)) return null;
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
    }
}
