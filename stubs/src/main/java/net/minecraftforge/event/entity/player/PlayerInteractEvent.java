// Stand-in for Forge's PlayerInteractEvent.RightClickItem.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

/** A player interacting with something in a hand. */
public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public PlayerInteractEvent(Player player, InteractionHand hand) { super(player); this.hand = hand; }

    public Level getLevel() { return getEntity().m_9236_(); }
    public ItemStack getItemStack() { return getEntity().m_21120_(hand); }
    public void setCancellationResult(InteractionResult r) { cancellationResult = r; }

    /** Right-click with an item, posted before the item is used; cancelling stops the use. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) { super(player, hand); }
    }

    /** Right-click on an entity, posted before the entity's own interaction; cancelling stops it. */
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final net.minecraft.world.entity.Entity target;

        public EntityInteract(Player player, InteractionHand hand, net.minecraft.world.entity.Entity target) { super(player, hand); this.target = target; }

        public net.minecraft.world.entity.Entity getTarget() { return target; }
    }

    /** Right-click on a block, posted before the block's own use; cancelling stops it. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private final net.minecraft.core.BlockPos pos;

        public RightClickBlock(Player player, InteractionHand hand, net.minecraft.core.BlockPos pos) { super(player, hand); this.pos = pos; }

        public net.minecraft.core.BlockPos getPos() { return pos; }
    }
}
