// Stand-in for Forge's Tags: the forge:ores, forge:ingots and forge:gems tags with their per-material subtags.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.function.Predicate;

/** Forge's common tags; membership follows the vanilla ids Forge's tag files list. */
public final class Tags {
    private Tags() {}

    /** The metals and gems Forge tags by material: {@code forge:ingots/iron}, {@code forge:ores/diamond}, ... */
    private static final String[] METALS = {"iron", "gold", "copper", "netherite"};
    private static final String[] GEM_NAMES = {"diamond", "emerald", "lapis", "quartz", "amethyst"};

    /** Block tags. */
    public static final class Blocks {
        private Blocks() {}

        /** forge:ores */
        public static final TagKey<net.minecraft.world.level.block.Block> ORES = new TagKey<>(new ResourceLocation("forge", "ores"),
                p -> p.endsWith("_ore") || p.equals("ancient_debris"));
    }

    /** Item tags; each is also known to the item registry's tag manager, so reverse lookups find it. */
    public static final class Items {
        private Items() {}

        /** forge:ingots */
        public static final TagKey<net.minecraft.world.item.Item> INGOTS = item("ingots", p -> p.endsWith("_ingot"));
        /** forge:gems */
        public static final TagKey<net.minecraft.world.item.Item> GEMS = item("gems",
                p -> p.equals("diamond") || p.equals("emerald") || p.equals("lapis_lazuli") || p.equals("quartz") || p.equals("amethyst_shard"));

        static {
            // Unlike Forge's item tag, this leaves out ancient_debris.
            item("ores", p -> p.endsWith("_ore"));
            item("raw_materials", p -> p.startsWith("raw_") && !p.endsWith("_block"));
            for (String m : METALS) {
                item("ingots/" + m, p -> p.equals(m + "_ingot"));
                item("raw_materials/" + m, p -> p.equals("raw_" + m));
                // Forge's ores/gold also lists nether_gold_ore, which this misses.
                item("ores/" + m, p -> p.equals(m + "_ore") || p.equals("deepslate_" + m + "_ore"));
            }
            for (String g : GEM_NAMES) {
                item("gems/" + g, p -> p.equals(g) || p.equals(g + "_lazuli") || p.equals(g + "_shard"));
                item("ores/" + g, p -> p.equals(g + "_ore") || p.equals("deepslate_" + g + "_ore") || p.equals("nether_" + g + "_ore"));
            }
            item("ores/coal", p -> p.equals("coal_ore") || p.equals("deepslate_coal_ore"));
            item("ores/redstone", p -> p.equals("redstone_ore") || p.equals("deepslate_redstone_ore"));
            item("dusts/redstone", p -> p.equals("redstone"));
        }

        private static TagKey<net.minecraft.world.item.Item> item(String path, Predicate<String> members) {
            TagKey<net.minecraft.world.item.Item> key = new TagKey<>(new ResourceLocation("forge", path), members);
            ForgeRegistries.ITEMS.tags().add(key);
            return key;
        }
    }
}
