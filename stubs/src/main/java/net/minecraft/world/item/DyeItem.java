// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.DyeItem: a dye, one item per colour.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

/** A dye item; each one made is the dye of its colour. */
public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> ITEM_BY_COLOR = new EnumMap<>(DyeColor.class);

    public DyeItem(DyeColor color, Item.Properties properties) {
        super(properties);
        ITEM_BY_COLOR.put(color, this);
    }

    /** byColor: the dye of a colour, or null when none was made. */
    public static DyeItem m_41082_(DyeColor color) { return ITEM_BY_COLOR.get(color); }
}
