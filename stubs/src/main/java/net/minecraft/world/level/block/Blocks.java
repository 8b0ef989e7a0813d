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

    public static final Block f_50216_ = reg("oak_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.m_284310_()));

    static {
        // Vanilla's ores and what their loot tables drop.
        for (String stone : new String[] {"", "deepslate_"}) {
            reg(stone + "coal_ore").drops("coal", 1, 1);
            reg(stone + "iron_ore").drops("raw_iron", 1, 1);
            reg(stone + "copper_ore").drops("raw_copper", 2, 5);
            reg(stone + "gold_ore").drops("raw_gold", 1, 1);
            reg(stone + "redstone_ore").drops("redstone", 4, 5);
            reg(stone + "lapis_ore").drops("lapis_lazuli", 4, 9);
            reg(stone + "diamond_ore").drops("diamond", 1, 1);
            reg(stone + "emerald_ore").drops("emerald", 1, 1);
        }
    }

    private static Block reg(String id) { return reg(id, new Block(BlockBehaviour.Properties.m_284310_())); }

    private static Block reg(String id, Block b) {
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register(new net.minecraft.resources.ResourceLocation(id), b);
        return b;
    }
}
