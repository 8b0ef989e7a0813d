package com.example.villagerecruits.battles;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * A field battle between two factions' parties: where it is fought, where each side came from,
 * and the combatants on each side (tagged {@code VR_Battle}).
 */
public final class Battle {
    public final long id;
    public final BlockPos site;
    public final String attackerFactionId;
    public final String defenderFactionId;
    public final BlockPos attackerCenter;
    public final BlockPos defenderCenter;
    public final Set<UUID> attackers = new HashSet<>();
    public final Set<UUID> defenders = new HashSet<>();
    /** Set when one side is beaten or gone. */
    public boolean over;

    public Battle(long id, BlockPos site, String attackerFactionId, BlockPos attackerCenter,
                  String defenderFactionId, BlockPos defenderCenter) {
        this.id = id;
        this.site = site;
        this.attackerFactionId = attackerFactionId;
        this.attackerCenter = attackerCenter;
        this.defenderFactionId = defenderFactionId;
        this.defenderCenter = defenderCenter;
    }

    /** True once the battle is decided. */
    public boolean isOver() { return over; }
}
