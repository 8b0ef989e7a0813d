package com.example.villagerecruits.armory.cost;

import com.example.villagerecruits.structures.production.ProductionYields;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Where the armory's metal comes from: the stock counter an ore, raw drop or
 * block stands for. First by what it smelts (or blasts) into, per the
 * server's recipes; else, for a modded drop with no recipe, by its forge
 * material tag ({@code forge:raw_materials/tin} counts as
 * {@code forge:ingots/tin}).
 */
public final class ArmorySourcing {

    private ArmorySourcing() {}

    /** The counter of what {@code ore} smelts or blasts into, or null when no recipe takes it. */
    public static String counterFor(Item ore) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server there are no recipes to ask, so this gives null rather than a
        // guess.
        if (ore == null || server == null) return null;
        ServerLevel level = server.m_129783_();
        SimpleContainer input = new SimpleContainer(new ItemStack(ore));
        // The first recipe type is tried first. The second is asked only when the first gives
        // nothing.
        ItemStack out = cooked(level, RecipeType.f_44108_, input);
        if (out == null) out = cooked(level, RecipeType.f_44109_, input);
        // An item that cooks back into itself counts as having no recipe, so it is never its own
        // source.
        return out == null || out.m_41720_() == ore ? null : ProductionYields.counterKeyFor(out.m_41720_());
    }

    private static <T extends net.minecraft.world.item.crafting.AbstractCookingRecipe> ItemStack cooked(ServerLevel level, RecipeType<T> type, SimpleContainer input) {
        // Only the first recipe that matches this single-item input counts.
        Optional<ItemStack> out = level.m_7465_().m_44015_(type, input, level).map(r -> r.m_8043_(level.m_9598_()));
        // An empty result counts as no recipe, which lets the second recipe type have its turn.
        return out.filter(s -> !s.m_41619_()).orElse(null);
    }

    /**
     * The counter of the ingot (else gem) sharing {@code ore}'s forge material
     * tag, or null when it carries none or no such item is registered.
     */
    public static String derivedCounterFor(Item ore) {
        String tag = com.example.villagerecruits.structures.production.MinableOres.materialTagOf(ore);
        if (tag == null) return null;
        // The material is the text after the first '/': "forge:raw_materials/tin" gives "tin". A
        // tag with no '/' is used whole.
        String material = tag.substring(tag.indexOf('/') + 1);
        ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
        // Ingots are searched before gems, so a material with both gives the ingot.
        for (TagKey<Item> group : new TagKey[] {Tags.Items.INGOTS, Tags.Items.GEMS}) {
            // For example, the ingots group and "tin" give forge:ingots/tin.
            ResourceLocation want = new ResourceLocation("forge", group.f_203868_().m_135815_() + "/" + material);
            // The first registered item that matches wins. Each group walks the whole item
            // registry.
            for (Item item : ForgeRegistries.ITEMS) {
                // The ore itself is skipped, so an item carrying both tags is never its own
                // counter.
                if (item != ore && tags.getReverseTag(item).map(r -> r.getTagKeys()
                        .anyMatch(k -> k.f_203868_().equals(want))).orElse(false)) {
                    return ProductionYields.counterKeyFor(item);
                }
            }
        }
        return null;
    }
}
