package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.network.S2CLeaderPanelData;
import com.example.villagerecruits.network.VRNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * What the leader panel shows of one village: its switches, and the rows of the page asked for
 * (members and their rights, hire offers, the player's groups, war targets). A page's lists are
 * filled only when that page is asked for; the screen opens the page whose rows came.
 */
public final class LeaderPanel {

    private LeaderPanel() {}

    // ---------------------------------------------------------------- rows

    /** The whole panel of one village, as S2CLeaderPanelData carries it. */
    public record Data(BlockPos center, String villageName, String leaderName, boolean playerFaction,
                       boolean factionLeader, boolean autoAttack, boolean autoExpand, boolean hireEnabled,
                       boolean rebelEnabled, List<Member> members, List<LeaderHireManager.Offer> offers,
                       List<Group> groups, List<WarTarget> warTargets, int hireMaxPerPurchase) {}

    /** A faction member online and his rights in the faction's villages. */
    public record Member(UUID id, String name, boolean mayBreak, boolean mayOpenChests) {}

    /** One of the player's Recruits groups and how many of his recruits are in it. */
    public record Group(String id, String name, int size) {}

    /**
     * Another faction's village: relation as {@link com.example.villagerecruits.network.Marker}'s
     * REL_ codes, intel 1 when scouted, distance in blocks from the panel's village.
     */
    public record WarTarget(String factionId, String name, int relation, int intel, int distance) {}

    // ---------------------------------------------------------------- send

    /** Sends the panel to the player; his client opens it or refreshes it. */
    public static void send(ServerPlayer player, Data data) {
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CLeaderPanelData(data));
    }
}
