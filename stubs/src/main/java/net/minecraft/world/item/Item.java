// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: an item type and its right-click use.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item type. */
public class Item {
    public Item(Properties properties) {}

    /** use: right-click with the item in hand; does nothing by default. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override public String toString() { return String.valueOf(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this)); }

    /** Item settings; only creation is needed here. */
    public static class Properties {}
}
