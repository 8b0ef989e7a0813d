// Stand-in for Minecraft 1.20.1's BlockPlaceContext: a block item placing its block.
package net.minecraft.world.item.context;

/** A use-on that places a block beside the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext use) {
        super(use.m_43725_(), use.m_43723_(), net.minecraft.world.InteractionHand.MAIN_HAND, use.m_8083_(), use.m_43719_());
    }
}
