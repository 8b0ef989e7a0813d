// Stand-in for Minecraft 1.20.1's UseOnContext: an item used on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Who used which item on which block, from which face. */
public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;

    public UseOnContext(Level level, Player player, InteractionHand hand, BlockPos pos, Direction face) {
        this.level = level; this.player = player; this.hand = hand; this.pos = pos; this.face = face;
    }

    /** getLevel */
    public Level m_43725_() { return level; }
    /** getPlayer */
    public Player m_43723_() { return player; }
    /** getClickedPos */
    public BlockPos m_8083_() { return pos; }
    /** getClickedFace */
    public Direction m_43719_() { return face; }
    /** getItemInHand */
    public ItemStack m_43722_() { return player.m_21120_(hand); }
    /** getHorizontalDirection: the way the player faces. */
    public Direction m_8125_() { return player.m_6350_(); }
}
