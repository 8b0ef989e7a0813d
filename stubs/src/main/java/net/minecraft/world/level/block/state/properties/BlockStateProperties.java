// Stand-in for Minecraft 1.20.1's BlockStateProperties: the shared block-state properties jobs use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

import java.util.List;

/** The game's shared properties. */
public final class BlockStateProperties {
    private BlockStateProperties() {}

    /** HORIZONTAL_FACING: north, east, south, west. */
    public static final DirectionProperty f_61374_ = new DirectionProperty("facing",
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));

    /** ROTATION_16: a standing sign's or banner's sixteen turns. */
    public static final IntegerProperty f_61390_ = IntegerProperty.m_61631_("rotation", 0, 15);

    /** OPEN: a door, gate or trapdoor stands open. */
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    /** BED_PART */
    public static final EnumProperty<BedPart> f_61391_ = new EnumProperty<>("part", BedPart.class);
}
