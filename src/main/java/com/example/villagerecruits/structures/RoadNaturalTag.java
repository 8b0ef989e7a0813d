package com.example.villagerecruits.structures;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Terrain a road or a building's apron may dig into: vanilla ground, stone, sand and plants, and
 * any block of another mod (modded terrain), but nothing of this mod.
 */
public final class RoadNaturalTag {

    private RoadNaturalTag() {}

    private static final Set<String> NATURAL = Set.of("gravel", "clay", "sandstone", "red_sandstone", "snow_block",
            "ice", "packed_ice", "terracotta", "mud", "calcite", "tuff", "dirt_path");

    public static boolean isNaturalOrModded(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null) return false;
        if (!id.m_135827_().equals("minecraft")) return !id.m_135827_().equals("village_recruits");
        var st = block.m_49966_();
        return NATURAL.contains(id.m_135815_()) || RoadSoftTag.isSoft(block) || st.m_204336_(BlockTags.f_144274_)
                || st.m_204336_(BlockTags.f_13061_) || st.m_204336_(BlockTags.f_13029_);
    }
}
