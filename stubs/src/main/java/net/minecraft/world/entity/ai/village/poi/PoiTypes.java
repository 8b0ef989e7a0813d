// Stand-in for Minecraft 1.20.1's PoiTypes: keys of the point-of-interest kinds.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Point-of-interest kinds. */
public final class PoiTypes {
    private PoiTypes() {}

    /** HOME: a bed's head. */
    public static final ResourceKey<PoiType> f_218060_ = ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("point_of_interest_type")), new ResourceLocation("home"));
}
