// Stand-in for the Recruits mod's AbstractRecruitEntity: a recruit with its move-order state.
package com.talhanation.recruits.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A hired soldier; only its orders are kept, it does not move by itself. */
public class AbstractRecruitEntity extends Mob {
    private BlockPos movePos;
    private boolean shouldMovePos, shouldHoldPos;
    private int followState;
    private boolean owned;

    public AbstractRecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) { super(type, level); }

    public void setMovePos(BlockPos pos) { movePos = pos; }
    public void setShouldMovePos(boolean b) { shouldMovePos = b; }
    public void setShouldHoldPos(boolean b) { shouldHoldPos = b; }
    public void setFollowState(int state) { followState = state; }
    /** 0 wander, 1 follow the owner, 2 hold position, ... */
    public int getFollowState() { return followState; }

    private java.util.UUID owner, group;
    public java.util.UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(java.util.Optional<java.util.UUID> id) { owner = id.orElse(null); }
    public void setIsOwned(boolean b) { owned = b; }

    /** The owner's group this recruit is in, or null. */
    public java.util.UUID getGroupUUID() { return group; }
    public void setGroupUUID(java.util.UUID id) { group = id; }

    // ---- move orders read back, and the recruit's own inventory (the sky parts)
    public BlockPos getMovePos() { return movePos; }
    public boolean getShouldMovePos() { return shouldMovePos; }
    public boolean getShouldHoldPos() { return shouldHoldPos; }
    private final net.minecraft.world.SimpleContainer inventory = new net.minecraft.world.SimpleContainer(18);
    public net.minecraft.world.SimpleContainer getInventory() { return inventory; }
    // ---- owner, target, hiring (the battle parts)

    private LivingEntity target;
    private boolean retaliating;


    /** getTarget / setTarget */
    public LivingEntity m_5448_() { return target != null && target.m_6084_() ? target : null; }
    public void m_6710_(LivingEntity t) { target = t; retaliating = false; }

    /** A hurt recruit turns on whoever hurt it. */
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker != this) { m_6710_(attacker); retaliating = true; }
        return hurt;
    }

    /** tick: a retaliation ends once the hurter is forgotten. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (retaliating && m_21188_() == null) m_6710_(null);
    }

    /** Right-click: an unowned recruit is hired by the player (Recruits' Hired event may refuse). */
    @Override
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // Hires at once, for nothing; in Recruits a right-click on an unowned recruit opens a hire
        // screen with a price.
        if (owner != null || m_9236_().m_5776_()) return net.minecraft.world.InteractionResult.PASS;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new com.talhanation.recruits.RecruitEvent.Hired(this, player)))
            return net.minecraft.world.InteractionResult.FAIL;
        owner = player.m_20148_();
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_("Hired " + m_7755_().getString()));
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }
}
