// Stand-in for Minecraft 1.20.1's BlockTags: the block tags the mod tests, with the vanilla members of each.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import java.util.Set;
import java.util.function.Predicate;

/** Block tags. */
public final class BlockTags {
    private BlockTags() {}

    /** PLANKS */
    public static final TagKey<Block> f_13090_ = tag("planks", p -> p.endsWith("_planks"));
    /** WOODEN_DOORS */
    public static final TagKey<Block> f_13103_ = tag("wooden_doors", p -> p.endsWith("_door") && !p.startsWith("iron"));
    /** WOOL_CARPETS */
    public static final TagKey<Block> f_13036_ = tag("wool_carpets", p -> p.endsWith("_carpet") && !p.startsWith("moss"));
    /** BEDS */
    public static final TagKey<Block> f_13038_ = tag("beds", p -> p.endsWith("_bed"));
    /** WOOL */
    public static final TagKey<Block> f_13089_ = tag("wool", p -> p.endsWith("_wool"));
    /** STONE_BRICKS */
    public static final TagKey<Block> f_13091_ = tag("stone_bricks", p -> p.endsWith("stone_bricks"));
    /** TERRACOTTA */
    public static final TagKey<Block> f_198156_ = tag("terracotta", p -> p.endsWith("terracotta") && !p.contains("glazed"));
    /** DIRT */
    public static final TagKey<Block> f_144274_ = tag("dirt", Set.of("dirt", "grass_block", "podzol", "coarse_dirt",
            "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots")::contains);
    /** BASE_STONE_OVERWORLD */
    public static final TagKey<Block> f_13061_ = tag("base_stone_overworld",
            Set.of("stone", "granite", "diorite", "andesite", "tuff", "deepslate")::contains);
    /** SAND */
    public static final TagKey<Block> f_13029_ = tag("sand", Set.of("sand", "red_sand", "suspicious_sand")::contains);
    /** LOGS */
    public static final TagKey<Block> f_13106_ = tag("logs", p -> p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem"));
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = tag("leaves", p -> p.endsWith("_leaves"));

    /**
     * Membership here is a fixed test on the block's path alone, unlike the game, where a tag's
     * members come from the loaded tag data; for example, any path ending in "_planks" counts as
     * planks.
     */
    private static TagKey<Block> tag(String path, Predicate<String> members) {
        return new TagKey<>(new ResourceLocation(path), members);
    }
}
