/*
 * Declares the mod's items in one Forge deferred register: a BlockItem for the merchant post, both
 * landing pads and the launch marker, plus the standalone service marker. Each block item reuses
 * its block's registry name and fetches the block with get() inside its supplier, which runs only
 * after blocks are registered. The sky spawner and the basic villager spawner get no item here.
 */
package com.example.villagerecruits;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's items, with the item form of each placeable block. */
public final class ModItems
{
    /**
     * Static holder only; never instantiated.
     */
    private ModItems() {}

    /**
     * Entries exist only once VillageRecruits registers ITEMS on the mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VillageRecruits.MODID);

    /**
     * ModBlocks.MERCHANT_POST.get() would fail if called outside this lazy supplier before blocks
     * are registered.
     */
    public static final RegistryObject<Item> MERCHANT_POST = ITEMS.register("merchant_post",
            () -> new BlockItem(ModBlocks.MERCHANT_POST.get(), new Item.Properties()));

    // ---- sky

    public static final RegistryObject<Item> SERVICE_MARKER = ITEMS.register("service_marker",
            () -> new com.example.villagerecruits.items.ServiceMarkerItem(new Item.Properties()));
    /**
     * The small and large pads are separate items because they are separate blocks.
     */
    public static final RegistryObject<Item> LANDING_PAD = ITEMS.register("landing_pad",
            () -> new BlockItem(ModBlocks.LANDING_PAD.get(), new Item.Properties()));
    public static final RegistryObject<Item> LARGE_LANDING_PAD = ITEMS.register("large_landing_pad",
            () -> new BlockItem(ModBlocks.LARGE_LANDING_PAD.get(), new Item.Properties()));
    public static final RegistryObject<Item> LAUNCH_MARKER = ITEMS.register("launch_marker",
            () -> new BlockItem(ModBlocks.LAUNCH_MARKER.get(), new Item.Properties()));
}
