// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks the flat world and jobs use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Vanilla blocks, registered in ForgeRegistries.BLOCKS under minecraft ids. */
public final class Blocks {
    private Blocks() {}

    /**
     * Every entry is built from the same default properties, while vanilla gives each block its
     * own strength, sound and other settings.
     */
    public static final Block f_50016_ = reg("air");
    public static final Block f_50069_ = reg("stone");
    public static final Block f_50440_ = reg("grass_block");
    public static final Block f_50493_ = reg("dirt");
    public static final Block f_50752_ = reg("bedrock");
    /**
     * Water is a plain block here with no level property, unlike vanilla's liquid block.
     */
    public static final Block f_49990_ = reg("water");
    public static final Block f_49992_ = reg("sand");
    public static final Block f_49993_ = reg("red_sand");
    public static final Block f_49994_ = reg("gravel");
    /**
     * Logs are plain blocks with no axis property, unlike vanilla's rotated pillar blocks.
     */
    public static final Block f_49999_ = reg("oak_log");
    public static final Block f_50000_ = reg("spruce_log");
    public static final Block f_50001_ = reg("birch_log");
    public static final Block f_50002_ = reg("jungle_log");
    public static final Block f_50003_ = reg("acacia_log");
    public static final Block f_50004_ = reg("dark_oak_log");
    public static final Block f_50034_ = reg("grass");
    public static final Block f_50035_ = reg("fern");
    public static final Block f_50036_ = reg("dead_bush");
    /**
     * Leaves carry no distance or persistent properties here, unlike vanilla's leaves blocks.
     */
    public static final Block f_50050_ = reg("oak_leaves");
    public static final Block f_50051_ = reg("spruce_leaves");
    public static final Block f_50052_ = reg("birch_leaves");
    public static final Block f_50053_ = reg("jungle_leaves");
    public static final Block f_50054_ = reg("acacia_leaves");
    public static final Block f_50055_ = reg("dark_oak_leaves");
    public static final Block f_50058_ = reg("glass");
    public static final Block f_50062_ = reg("sandstone");
    public static final Block f_50070_ = reg("wither_rose");
    public static final Block f_50071_ = reg("lily_of_the_valley");
    public static final Block f_50072_ = reg("brown_mushroom");
    public static final Block f_50073_ = reg("red_mushroom");
    public static final Block f_50076_ = reg("bricks");
    public static final Block f_50078_ = reg("bookshelf");
    public static final Block f_50087_ = reg("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50091_ = reg("crafting_table");
    public static final Block f_50093_ = reg("farmland");
    /**
     * The furnace, smoker and blast furnace are plain blocks with no block entity, unlike vanilla.
     */
    public static final Block f_50094_ = reg("furnace");
    public static final Block f_50111_ = reg("dandelion");
    public static final Block f_50112_ = reg("poppy");
    public static final Block f_50113_ = reg("blue_orchid");
    public static final Block f_50114_ = reg("allium");
    public static final Block f_50115_ = reg("azure_bluet");
    public static final Block f_50116_ = reg("red_tulip");
    public static final Block f_50117_ = reg("orange_tulip");
    public static final Block f_50118_ = reg("white_tulip");
    public static final Block f_50119_ = reg("pink_tulip");
    public static final Block f_50120_ = reg("oxeye_daisy");
    public static final Block f_50121_ = reg("cornflower");
    public static final Block f_50125_ = reg("snow");
    public static final Block f_50127_ = reg("snow_block");
    public static final Block f_50128_ = reg("cactus");
    public static final Block f_50129_ = reg("clay");
    public static final Block f_50130_ = reg("sugar_cane");
    public static final Block f_50132_ = reg("oak_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50133_ = reg("pumpkin");
    public static final Block f_50155_ = reg("ladder");
    public static final Block f_50180_ = reg("brown_mushroom_block");
    public static final Block f_50181_ = reg("red_mushroom_block");
    public static final Block f_50182_ = reg("mushroom_stem");
    public static final Block f_50185_ = reg("glass_pane");
    public static final Block f_50186_ = reg("melon");
    public static final Block f_50191_ = reg("vine");
    public static final Block f_50262_ = reg("lily_pad");
    public static final Block f_50335_ = reg("hay_block");
    public static final Block f_50355_ = reg("sunflower");
    public static final Block f_50356_ = reg("lilac");
    public static final Block f_50357_ = reg("rose_bush");
    public static final Block f_50358_ = reg("peony");
    public static final Block f_50359_ = reg("tall_grass");
    public static final Block f_50360_ = reg("large_fern");
    public static final Block f_50394_ = reg("red_sandstone");
    public static final Block f_50546_ = reg("coarse_dirt");
    public static final Block f_50570_ = reg("bamboo_sapling");
    public static final Block f_50571_ = reg("bamboo");
    public static final Block f_50618_ = reg("barrel", new BarrelBlock(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50619_ = reg("smoker");
    public static final Block f_50620_ = reg("blast_furnace");
    public static final Block f_50652_ = reg("cobblestone");
    public static final Block f_50681_ = reg("lantern");
    public static final Block f_50705_ = reg("oak_planks");
    public static final Block f_50717_ = reg("sweet_berry_bush");
    public static final Block f_152470_ = reg("azalea_leaves");
    public static final Block f_152471_ = reg("flowering_azalea_leaves");
    public static final Block f_152481_ = reg("dirt_path");
    public static final Block f_152540_ = reg("azalea");
    public static final Block f_152541_ = reg("flowering_azalea");
    public static final Block f_152542_ = reg("moss_carpet");
    public static final Block f_152543_ = reg("moss_block");
    public static final Block f_220832_ = reg("mangrove_log");
    public static final Block f_220833_ = reg("mangrove_roots");
    public static final Block f_220834_ = reg("muddy_mangrove_roots");
    public static final Block f_220838_ = reg("mangrove_leaves");
    public static final Block f_271115_ = reg("cherry_leaves");
    public static final Block f_271170_ = reg("cherry_log");
    public static final Block f_271329_ = reg("torchflower");
    public static final Block f_271445_ = reg("pink_petals");
    public static final Block f_276668_ = reg("pitcher_plant");

    public static final Block f_50222_ = reg("stone_bricks");
    public static final Block f_50225_ = reg("chiseled_stone_bricks");
    public static final Block f_50353_ = reg("coal_block");
    public static final Block f_50028_ = reg("red_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50194_ = reg("stone_brick_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));

    public static final Block f_50216_ = reg("oak_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.m_284310_()));

    static {
        // Vanilla's ores and what their loot tables drop.
        for (String stone : new String[] {"", "deepslate_"}) {
            // These ores get no fields, unlike vanilla, so code reaches them only through the
            // registry. Their drops ignore the tool, so silk touch and fortune change nothing,
            // unlike vanilla's loot tables.
            reg(stone + "coal_ore").drops("coal", 1, 1);
            reg(stone + "iron_ore").drops("raw_iron", 1, 1);
            reg(stone + "copper_ore").drops("raw_copper", 2, 5);
            reg(stone + "gold_ore").drops("raw_gold", 1, 1);
            reg(stone + "redstone_ore").drops("redstone", 4, 5);
            reg(stone + "lapis_ore").drops("lapis_lazuli", 4, 9);
            reg(stone + "diamond_ore").drops("diamond", 1, 1);
            reg(stone + "emerald_ore").drops("emerald", 1, 1);
        }
        // Blocks no line of the mod names, but that the flat world, roads and blueprints hold.
        for (String id : new String[] {"lava", "fire", "stone_brick_slab", "torch", "oak_slab",
                "oak_fence_gate", "oak_sapling"}) reg(id);
        reg("cobblestone_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));
        reg("oak_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));
    }

    private static Block reg(String id) { return reg(id, new Block(BlockBehaviour.Properties.m_284310_())); }

    private static Block reg(String id, Block b) {
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register(new net.minecraft.resources.ResourceLocation(id), b);
        return b;
    }
}
