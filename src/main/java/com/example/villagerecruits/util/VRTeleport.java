package com.example.villagerecruits.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Moving players and their followers across a world. */
public final class VRTeleport {

    private VRTeleport() {}

    /** Moves a player to a spot of the level. */
    public static void teleportPlayer(ServerLevel level, ServerPlayer player, double x, double y, double z) {
        player.m_6021_(x, y, z);
    }

    /** Moves any entity straight to a spot, whatever stands in between. */
    public static void hardTeleport(ServerLevel level, Entity entity, double x, double y, double z) {
        entity.m_6021_(x, y, z);
    }
}
