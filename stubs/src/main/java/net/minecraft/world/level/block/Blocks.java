// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks the flat world and jobs use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Vanilla blocks, registered in ForgeRegistries.BLOCKS under minecraft ids. */
public final class Blocks {
    private Blocks() {}

    public static final Block f_50016_ = reg("air");
    public static final Block f_50069_ = reg("stone");
    public static final Block f_50440_ = reg("grass_block");
    public static final Block f_50493_ = reg("dirt");
    public static final Block f_50752_ = reg("bedrock");
    public static final Block f_49990_ = reg("water");

    private static Block reg(String id) {
        Block b = new Block(BlockBehaviour.Properties.m_284310_());
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register(new net.minecraft.resources.ResourceLocation(id), b);
        return b;
    }
}
