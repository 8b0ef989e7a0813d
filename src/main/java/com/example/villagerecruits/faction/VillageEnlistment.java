package com.example.villagerecruits.faction;

import com.example.villagerecruits.contracts.Contract;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** How a faction is named to a player who deals with it. */
public final class VillageEnlistment {

    private VillageEnlistment() {}

    /** The faction's name: its Recruits name when it has one, else its id. */
    public static Component displayName(ServerPlayer player, String factionId) {
        return Component.m_237113_(Contract.factionDisplay(player.m_284548_(), factionId));
    }
}
