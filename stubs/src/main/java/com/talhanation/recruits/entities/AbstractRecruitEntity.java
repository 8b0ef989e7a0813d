// Stand-in for the Recruits mod's AbstractRecruitEntity: a recruit with its move-order state.
package com.talhanation.recruits.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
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
}
