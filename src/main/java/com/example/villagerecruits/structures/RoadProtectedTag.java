/*
 * Decides which blocks road laying and grading must leave alone: everything registered under this
 * mod's namespace, plus vanilla blocks named in a fixed list or carrying one block tag.
 * RoadPlacer's mayReplace checks this before its soft and natural tests.
 */
package com.example.villagerecruits.structures;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** Blocks roads and grading never remove: bedrock, containers, work stations, beds, and this mod's own. */
public final class RoadProtectedTag {

    private RoadProtectedTag() {}

    private static final Set<String> PROTECTED = Set.of("bedrock", "chest", "barrel", "furnace", "blast_furnace",
            "smoker", "crafting_table", "bell", "spawner", "end_portal_frame", "lectern", "composter");

    public static boolean isProtected(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        // An unregistered block counts as unprotected.
        if (id == null) return false;
        if (id.m_135827_().equals("village_recruits")) return true;
        // Blocks of other mods come out false here, so RoadNaturalTag may then treat them as
        // diggable terrain.
        return id.m_135827_().equals("minecraft")
                && (PROTECTED.contains(id.m_135815_()) || block.m_49966_().m_204336_(BlockTags.f_13038_));
    }
}
