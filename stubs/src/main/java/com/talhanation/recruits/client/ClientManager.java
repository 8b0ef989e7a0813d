// Stand-in for the Recruits mod's ClientManager: what Recruits syncs to a client, here read from the server on each
// client tick: the player's own faction (his team) and the diplomacy table.
package com.talhanation.recruits.client;

import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.util.Map;

/** The client's copy of Recruits' faction state. */
public final class ClientManager {
    private ClientManager() {}

    /** The player's faction, or null when he has no team. */
    public static RecruitsFaction ownFaction;

    /** faction -> other faction -> relation. */
    public static Map<String, Map<String, RecruitsDiplomacyManager.DiplomacyStatus>> diplomacyMap;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.START || mc == null) return;
        Team team = mc.serverPlayer().m_5647_();
        RecruitsFaction known = team == null ? null : FactionEvents.recruitsFactionManager.getFactionByStringID(team.m_5758_());
        ownFaction = team == null ? null : known != null ? known : new RecruitsFaction(team.m_5758_(), new CompoundTag());
        diplomacyMap = FactionEvents.recruitsDiplomacyManager.asMap();
    }
}
