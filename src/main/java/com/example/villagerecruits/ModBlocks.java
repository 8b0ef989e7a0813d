package com.example.villagerecruits;

import com.example.villagerecruits.blocks.MerchantPostBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's blocks. */
public final class ModBlocks
{
    private ModBlocks() {}

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, VillageRecruits.MODID);

    public static final RegistryObject<Block> MERCHANT_POST = BLOCKS.register("merchant_post",
            () -> new MerchantPostBlock(BlockBehaviour.Properties.m_284310_()));
}
