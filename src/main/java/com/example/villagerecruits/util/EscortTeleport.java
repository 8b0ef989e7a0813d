/*
 * Moves a player to a block and brings along the recruits that player owns. Recruits are gathered
 * around the player's current position before the player moves. The player then lands at the block
 * centre. Each recruit is placed at its own VRSpawn party spot around the same block and given
 * follow orders. Returns how many recruits were moved.
 */
package com.example.villagerecruits.util;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class EscortTeleport {

    private EscortTeleport() {}

    public static int teleportWithEscort(ServerLevel level, ServerPlayer player,
                                         BlockPos spot, int searchRadius, double partySpread) {
        if (level == null || player == null || spot == null) return 0;

        UUID ownerId = player.m_20148_();
        List<AbstractRecruitEntity> escort = level.m_6443_(
                AbstractRecruitEntity.class,
                player.m_20191_().m_82400_(searchRadius),
                r -> r.m_6084_() && ownerId.equals(r.getOwnerUUID()));

        double sx = spot.m_123341_() + 0.5D, sy = spot.m_123342_(), sz = spot.m_123343_() + 0.5D;
        VRTeleport.teleportPlayer(level, player, sx, sy, sz);

        // Indices start at 1 because partySpot returns the anchor itself for index 0, which would
        // stack a recruit on the player.
        int i = 1;
        for (AbstractRecruitEntity recruit : escort) {
            BlockPos rs = VRSpawn.partySpot(level, spot, i++, partySpread);
            VRTeleport.hardTeleport(level, recruit, rs.m_123341_() + 0.5D, rs.m_123342_(), rs.m_123343_() + 0.5D);
            EscortOrders.followAfterTeleport(player, recruit);
        }
        return escort.size();
    }
}
