package com.example.villagerecruits;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's items, with the item form of each placeable block. */
public final class ModItems
{
    private ModItems() {}

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VillageRecruits.MODID);

    public static final RegistryObject<Item> MERCHANT_POST = ITEMS.register("merchant_post",
            () -> new BlockItem(ModBlocks.MERCHANT_POST.get(), new Item.Properties()));
}
