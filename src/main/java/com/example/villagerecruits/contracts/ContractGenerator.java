package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Writes the offers a Noble posts. A board holds at most one offer of each kind:
 * a Night Watch (paid more the more monsters prowl), and a bounty on the men of a
 * landed faction the village is at war with. Hunts on wanted players are posted
 * by {@link BountyManager} through {@link #buildBounty}.
 */
public final class ContractGenerator {

    private ContractGenerator() {}

    /** Men of the enemy faction a bounty asks for. */
    private static final int BOUNTY_KILLS = 3;

    /** Up to {@code free} offers of the kinds not {@code present} on the board. */
    public static List<Contract> generate(ServerLevel level, VillageSituation ctx, Set<ContractType> present, int free) {
        List<Contract> out = new ArrayList<>();
        long expires = level.m_46467_() + VRConfig.COMMON.CONTRACT_BOARD_REFRESH_TICKS.get();
        if (out.size() < free && !present.contains(ContractType.NIGHT_WATCH)) {
            out.add(new Contract(UUID.randomUUID(), ContractType.NIGHT_WATCH, ctx.faction.id, ctx.centerKey,
                    null, null, 1, 6 + Math.min(10, ctx.monsters), 5, expires));
        }
        if (out.size() < free && !present.contains(ContractType.BOUNTY) && !ctx.enemies.isEmpty()) {
            String target = ctx.enemies.get(level.f_46441_.m_188503_(ctx.enemies.size()));
            out.add(new Contract(UUID.randomUUID(), ContractType.BOUNTY, ctx.faction.id, ctx.centerKey,
                    target, null, BOUNTY_KILLS, 15, 10, expires));
        }
        return out;
    }

    /** The hunt a faction posts on a wanted player at one of its settlements. */
    public static Contract buildBounty(ServerLevel level, VillageFaction faction, long centerKey, UUID player) {
        Contract c = new Contract(UUID.randomUUID(), ContractType.HUNT, faction.id, centerKey, null, null,
                1, 20, 10, level.m_46467_() + VRConfig.COMMON.BOUNTY_LIFETIME_TICKS.get());
        c.targetPlayer = player;
        ServerPlayer online = level.m_7654_().m_6846_().m_11259_(player);
        if (online != null) c.targetPlayerName = online.m_36316_().getName();
        return c;
    }
}
