/*
 * Declares each of the mod's blocks in one Forge deferred register under the mod id, so their ids
 * read like village_recruits:landing_pad. Nothing is built until VillageRecruits attaches BLOCKS
 * to the mod event bus; each supplier then makes its block once. ModItems and ModBlockEntities
 * read these entries back with get(), which is only valid after block registration.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.blocks.LandingPadBlock;
import com.example.villagerecruits.blocks.LaunchMarkerBlock;
import com.example.villagerecruits.blocks.MerchantPostBlock;
import com.example.villagerecruits.blocks.SkySpawnerBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's blocks. */
public final class ModBlocks
{
    /**
     * Static holder only; never instantiated.
     */
    private ModBlocks() {}

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, VillageRecruits.MODID);

    /**
     * Every block here starts from the same m_284310_ properties; only SKY_SPAWNER adds air() to
     * them.
     */
    public static final RegistryObject<Block> MERCHANT_POST = BLOCKS.register("merchant_post",
            () -> new MerchantPostBlock(BlockBehaviour.Properties.m_284310_()));

    // ---- sky

    public static final RegistryObject<Block> SKY_SPAWNER = BLOCKS.register("sky_spawner",
            () -> new SkySpawnerBlock(BlockBehaviour.Properties.m_284310_().air()));
    /**
     * A plain Block with no class of its own, and, like SKY_SPAWNER, it gets no item form in
     * ModItems.
     */
    public static final RegistryObject<Block> BASIC_VILLAGER_SPAWNER = BLOCKS.register("basic_villager_spawner",
            () -> new Block(BlockBehaviour.Properties.m_284310_()));
    /**
     * Shares the LandingPadBlock class with LARGE_LANDING_PAD.
     */
    public static final RegistryObject<Block> LANDING_PAD = BLOCKS.register("landing_pad",
            () -> new LandingPadBlock(BlockBehaviour.Properties.m_284310_()));
    /**
     * The extra true argument is the only difference from LANDING_PAD.
     */
    public static final RegistryObject<Block> LARGE_LANDING_PAD = BLOCKS.register("large_landing_pad",
            () -> new LandingPadBlock(BlockBehaviour.Properties.m_284310_(), true));
    /**
     * Registered names must match those in ModItems so each block and its item share one id.
     */
    public static final RegistryObject<Block> LAUNCH_MARKER = BLOCKS.register("launch_marker",
            () -> new LaunchMarkerBlock(BlockBehaviour.Properties.m_284310_()));
}
