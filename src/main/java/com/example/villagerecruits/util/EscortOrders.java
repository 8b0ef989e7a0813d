package com.example.villagerecruits.util;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerPlayer;

/** The orders a player's recruits are given after being moved with him. */
public final class EscortOrders {

    private EscortOrders() {}

    /** Drops any hold or move order and sets the recruit to follow its owner again. */
    public static void followAfterTeleport(ServerPlayer player, AbstractRecruitEntity recruit) {
        recruit.setShouldHoldPos(false);
        recruit.setShouldMovePos(false);
        recruit.setFollowState(1);
    }
}
