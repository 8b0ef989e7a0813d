// Stand-in for the Recruits mod's ModBlocks: its recruit block, the block a village's recruits gather at.
package com.talhanation.recruits.init;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Recruits' blocks. */
public final class ModBlocks {
    private ModBlocks() {}

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "recruits");

    public static final RegistryObject<Block> RECRUIT_BLOCK = BLOCKS.register("recruit_block", () -> new Block(BlockBehaviour.Properties.m_284310_()));
}
