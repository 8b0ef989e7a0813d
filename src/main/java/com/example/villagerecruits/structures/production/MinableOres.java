package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.economy.materials.MaterialEquivalence;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * The minable-ore catalogue: what every ore block can actually drop, derived
 * from the live loot tables so it follows whatever mods are installed.
 *
 * Things that come out of it:
 *   - {@link #isMinedDrop(Item)}: the set of raw drops of all ore blocks;
 *   - {@link #dropsOf(Block)}: the drops of one ore block;
 *   - {@link #isSmeltedProduct(Item)}: the metal products those drops smelt
 *     (or blast) into;
 *   - {@link #isOreBlock(BlockState)}: block-level ore check (tag, else the
 *     `_ore` naming).
 *
 * The scan rolls each ore block's drops several times with a pickaxe, to
 * catch drops that only appear on some rolls.
 *
 * Built lazily on first use; {@link #invalidate()} drops it so the next use
 * rescans.
 */
public final class MinableOres {

    private MinableOres() {}

    /** Rolls per ore block (sampling random drops). */
    private static final int ROLLS = 3;

    private static ItemStack tool() {
        return new ItemStack(Items.f_42395_); // pickaxe used for the loot rolls
    }

    /**
     * Published as immutable copies through volatile fields: readers get
     * either the old or the new view, never a half-filled one.
     */
    /** Union of every ore block's drops. */
    private static volatile Set<Item> drops = Set.of();
    /** ore block -> that ore block's own drops. */
    private static volatile Map<Block, Set<Item>> blockDrops = Map.of();
    /** Metal products the mined drops smelt (or blast) into. */
    private static volatile Set<Item> smelted = Set.of();
    private static volatile boolean built = false;

    /** Block-level ore check. Tag first (works for every modded ore block);
     *  falls back to the `_ore` naming convention when the tag doesn't match. */
    public static boolean isOreBlock(BlockState state) {
        if (state == null) return false;
        if (state.m_204336_(Tags.Blocks.ORES)) return true;
        ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // Only the path is tested, so any namespace counts: deepslate_iron_ore matches,
        // iron_ore_block does not.
        return rl != null && rl.m_135815_().endsWith("_ore");
    }

    /** Is this item a raw thing a mine actually drops (any block)? */
    public static boolean isMinedDrop(Item item) { return item != null && drops.contains(item); }

    /** Is this a finished metal product: an ingot or gem by tag (or any of its
     *  subtags), else by `_ingot`/`_gem` naming? */
    public static boolean isMetalProduct(Item item) {
        // The empty item is never a product, even if a tag would match it.
        if (item == null || item == Items.f_41852_) return false;
        boolean metalLike = hasTagOrSubtag(item, Tags.Items.INGOTS) || hasTagOrSubtag(item, Tags.Items.GEMS);
        if (!metalLike) {
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
            if (rl == null) return false;
            String path = rl.m_135815_();
            metalLike = path.endsWith("_ingot") || path.endsWith("_gem");
        }
        return metalLike;
    }

    /** Is this item the metal product that one of the mined drops smelts or
     *  blasts into, regardless of its tags or name? */
    public static boolean isSmeltedProduct(Item item) {
        // This set is empty before the first build and after invalidate(), so every item answers
        // false then.
        return item != null && smelted.contains(item);
    }

    /** The first (sorted) {@code forge:} tag of the item under one of the
     *  material groups ({@code ingots}, {@code gems}, {@code raw_materials},
     *  ...), or null when it carries none. */
    public static String materialTagOf(Item item) {
        ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
        if (tags == null || item == null || item == Items.f_41852_) return null;
        // Sorting makes the pick stable when an item carries several tags, so forge:gems/x wins
        // over forge:ingots/x.
        return tags.getReverseTag(item).<String>map(rev ->
            rev.getTagKeys()
                .map(k -> k.f_203868_())
                .filter(loc -> "forge".equals(loc.m_135827_()) && isMaterialGroup(loc.m_135815_()))
                .map(ResourceLocation::toString)
                .sorted()
                .findFirst()
                .orElse(null)
        ).orElse(null);
    }

    /** A {@code <group>/...} tag path under one of the material groups. */
    private static boolean isMaterialGroup(String path) {
        int slash = path.indexOf('/');
        // The group and the rest must both be non-empty: ingots/iron passes, while ingots, /iron
        // and ingots/ fail.
        if (slash <= 0 || slash == path.length() - 1) return false;
        String group = path.substring(0, slash);
        return group.equals("ingots") || group.equals("gems")
            || group.equals("raw_materials") || group.equals("ores")
            || group.equals("nuggets") || group.equals("dusts");
    }

    /** Tag membership with subtag support: the combined tag first, then any
     *  `<group>/...` subtag in the same namespace. */
    public static boolean hasTagOrSubtag(Item item, TagKey<Item> parent) {
        ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
        if (tags == null || item == null) return false;
        if (tags.getTag(parent).contains(item)) return true;
        // The trailing slash keeps a longer group such as ingotsx/... from matching. For example,
        // forge:ingots matches forge:ingots/iron but not another namespace's ingots/iron.
        String prefix = parent.f_203868_().m_135815_() + "/";
        String namespace = parent.f_203868_().m_135827_();
        /** Reverse lookup = every tag this item is in. */
        return tags.getReverseTag(item)
            .map(rev -> rev.getTagKeys()
                .anyMatch(k -> k.f_203868_().m_135827_().equals(namespace)
                    && k.f_203868_().m_135815_().startsWith(prefix)))
            .orElse(false);
    }

    public static int dropCount() { return drops.size(); }

    public static boolean isBuilt() { return built; }

    /** Every ore block's drops (published, thread-safe to read). */
    public static Set<Item> allDrops() { return drops; }

    /** The drops of one ore block. */
    public static Set<Item> dropsOf(Block block) {
        // A non-ore block, or one that dropped nothing in the scan, gets the empty set, never
        // null.
        Set<Item> out = blockDrops.get(block);
        return out == null ? Set.of() : out;
    }

    /** Build once, on demand, with the first level that asks. */
    public static void ensureBuilt(ServerLevel level) {
        // A null level leaves the catalogue unbuilt, and every lookup then answers from the empty
        // sets.
        if (built || level == null) return;
        build(level);
    }

    private static synchronized void build(ServerLevel level) {
        // Second check under the lock: callers test built without it, so two threads can both
        // arrive here, and only the first scans.
        if (built) return;
        Set<Item> found = new HashSet<>();
        Map<Block, Set<Item>> perBlock = new HashMap<>();
        ItemStack pick = tool();
        BlockPos at = level.m_220360_();
        for (Block block : ForgeRegistries.BLOCKS) {
            BlockState state = block.m_49966_();
            // Each block is judged by its default state alone.
            if (!isOreBlock(state)) continue; // cheap: never touch non-ores
            for (int roll = 0; roll < ROLLS; roll++) {
                try {
                    // Each roll passes no entity and no block entity. A throw ends this block's
                    // rolls but keeps the drops from earlier rolls. A block that drops nothing
                    // gets no entry, so dropsOf returns the empty set for it.
                    List<ItemStack> rolled = Block.m_49874_(state, level, at, null, null, pick);
                    for (ItemStack s : rolled) {
                        if (s.m_41619_()) continue;
                        found.add(s.m_41720_());
                        perBlock.computeIfAbsent(block, b -> new HashSet<>()).add(s.m_41720_());
                    }
                } catch (Throwable ignored) {
                    break; // the loot roll failed without a real context; skip this block
                }
            }
        }
        // publish atomically: readers see the old or the new, never a mix
        drops = Set.copyOf(found);
        blockDrops = Map.copyOf(perBlock);
        // smelt products need the RecipeManager, reached through the level
        smelted = Set.copyOf(smeltedProductsOf(level, found));
        // built flips only after all three sets are published, so isBuilt() true means drops,
        // blockDrops and smelted are all filled.
        built = true;
        // caches derived from the previous catalogue are stale now
        ProductionYields.clearCache();
        MaterialEquivalence.clearCache();
    }

    /**
     * The metal products the mined raw drops smelt into, read from the
     * RecipeManager. Runs once per catalogue build, not per tick.
     */
    private static Set<Item> smeltedProductsOf(ServerLevel level, Set<Item> mined) {
        Set<Item> out = new HashSet<>();
        for (Item drop : mined) {
            // A throw from either recipe lookup skips only this drop, and the other drops still
            // count.
            try {
                SimpleContainer input = new SimpleContainer(new ItemStack(drop));
                /** Smelting first; blasting only when smelting gives nothing. */
                ItemStack result = level.m_7465_()
                    .m_44015_(RecipeType.f_44108_, input, level)
                    .map(r -> r.m_8043_(level.m_9598_())).orElse(null);
                // A missing result and an empty one both fall through to blasting.
                if (result == null || result.m_41619_()) {
                    result = level.m_7465_()
                        .m_44015_(RecipeType.f_44109_, input, level)
                        .map(r -> r.m_8043_(level.m_9598_())).orElse(null);
                }
                /** The output must be a different item and a metal product. */
                if (result != null && !result.m_41619_()
                        && result.m_41720_() != drop
                        && isMetalProduct(result.m_41720_())) {
                    out.add(result.m_41720_());
                }
            } catch (Throwable ignored) {
                // no usable recipe lookup for this drop; skip it
            }
        }
        return out;
    }

    /** Drop the scan; the next ensureBuilt re-reads the loot tables. */
    public static synchronized void invalidate() {
        // Runs under the same lock as build, so a reset can't interleave with a scan in progress.
        drops = Set.of();
        blockDrops = Map.of();
        // The seam model rides on this catalogue, so it is re-scored too.
        MineSeams.invalidate();
        smelted = Set.of();
        built = false;
        // keep the caches from serving data built on the old catalogue
        ProductionYields.clearCache();
        MaterialEquivalence.clearCache();
    }
}
