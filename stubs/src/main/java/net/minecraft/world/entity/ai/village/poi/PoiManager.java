// Stand-in for Minecraft 1.20.1's PoiManager: the points of interest of a level, read from its blocks.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Points of interest; the stand-in knows HOME, the head of a bed. */
public final class PoiManager {
    private final Level level;

    public PoiManager(Level level) { this.level = level; }

    /** existsAtPosition(type, pos) */
    public boolean m_217874_(ResourceKey<PoiType> type, BlockPos pos) {
        var st = level.m_8055_(pos);
        return type.equals(PoiTypes.f_218060_) && st.m_61138_(BlockStateProperties.f_61391_)
                && st.m_61143_(BlockStateProperties.f_61391_) == BedPart.HEAD;
    }
}
