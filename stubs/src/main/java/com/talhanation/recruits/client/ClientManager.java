// Stand-in for the Recruits mod's ClientManager: what the playing client knows of its faction and of diplomacy
// (read from the server, as Recruits syncs it), and the map key.
package com.talhanation.recruits.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.scores.Team;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.util.Map;

/** The playing client's own faction (his team), the diplomacy table, and Recruits' world-map key (M). */
public class ClientManager {
    /** The faction of the playing client's player, or null. */
    public static RecruitsFaction ownFaction;

    /** faction -> other faction -> relation. */
    public static Map<String, Map<String, RecruitsDiplomacyManager.DiplomacyStatus>> diplomacyMap;

    static final KeyMapping MAP_KEY = new KeyMapping("key.recruits.map", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 77, "key.categories.recruits");

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) { event.register(MAP_KEY); }

    /** One process plays every client: the faction is the one of the client whose screen opens. */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) { sync(Minecraft.m_91087_()); }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || event.phase != TickEvent.Phase.START) return;
        sync(mc);
        while (MAP_KEY.m_90859_()) mc.m_91152_(new WorldMapScreen());
    }

    /** The player's team as his faction (a Recruits faction, or one by the team's name), and the relations. */
    private static void sync(Minecraft mc) {
        Team team = mc.serverPlayer().m_5647_();
        RecruitsFaction known = team == null ? null : FactionEvents.recruitsFactionManager.getFactionByStringID(team.m_5758_());
        ownFaction = team == null ? null : known != null ? known : new RecruitsFaction(team.m_5758_(), new CompoundTag());
        diplomacyMap = FactionEvents.recruitsDiplomacyManager.asMap();
    }
}
