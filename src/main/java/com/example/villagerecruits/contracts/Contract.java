package com.example.villagerecruits.contracts;

import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * One piece of work posted by a village's Noble: on its board until accepted,
 * then held by one player until it is complete and paid, or its deadline passes.
 */
public final class Contract {

    public final UUID id;
    public final ContractType type;
    /** The faction that pays. */
    public final String factionId;
    /** The settlement that posted it ({@code VillageFaction.centerKey}). */
    public final long centerKey;
    /** BOUNTY: the faction whose men are to be killed. */
    public final String targetFactionId;
    /** A resource the work is about; none of the three kinds uses one yet. */
    public final String resKey;
    public final int goal;
    public final int rewardEmeralds;
    public final int rewardRep;
    /** Game time at which an unaccepted offer leaves the board. */
    public final long offerExpiresAt;

    public int progress;
    /** NIGHT_WATCH: ticks watched tonight. */
    public int counter;
    /** Game time by which accepted work must be done. */
    public long deadline;
    /** HUNT: the wanted player. */
    public UUID targetPlayer;
    public String targetPlayerName;

    public Contract(UUID id, ContractType type, String factionId, long centerKey, String targetFactionId,
                    String resKey, int goal, int rewardEmeralds, int rewardRep, long offerExpiresAt) {
        this.id = id;
        this.type = type;
        this.factionId = factionId;
        this.centerKey = centerKey;
        this.targetFactionId = targetFactionId;
        this.resKey = resKey;
        this.goal = goal;
        this.rewardEmeralds = rewardEmeralds;
        this.rewardRep = rewardRep;
        this.offerExpiresAt = offerExpiresAt;
    }

    /** "Night Watch", "Bounty on village_2 (3 men)", "Hunt Dev". */
    public String title() {
        return switch (type) {
            case BOUNTY -> "Bounty on " + targetFactionId + " (" + goal + " men)";
            case HUNT -> "Hunt " + (targetPlayerName != null ? targetPlayerName : String.valueOf(targetPlayer));
            default -> type.display;
        };
    }

    public boolean isComplete() { return progress >= goal; }

    /** The name of a faction: its Recruits name when it has one, else its id. */
    public static String factionDisplay(ServerLevel level, String factionId) {
        RecruitsFaction rf = factionId == null || FactionEvents.recruitsFactionManager == null ? null
                : FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
        String name = rf == null ? null : rf.getTeamDisplayName();
        return name != null && !name.isEmpty() ? name : String.valueOf(factionId);
    }
}
