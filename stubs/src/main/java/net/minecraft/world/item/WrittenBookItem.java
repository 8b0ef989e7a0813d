// Stand-in for Minecraft 1.20.1's WrittenBookItem: using it opens the book on the holder's client.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A signed book. */
public class WrittenBookItem extends Item {
    public WrittenBookItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // No item-used stat here, unlike the game.
        if (player instanceof ServerPlayer sp) sp.m_6986_(stack, hand);
        return InteractionResultHolder.m_19090_(stack, level.m_5776_());
    }
}
