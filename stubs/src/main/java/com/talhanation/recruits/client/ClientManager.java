// Stand-in for the Recruits mod's ClientManager: what the playing client knows of its faction, and the map key.
package com.talhanation.recruits.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.world.RecruitsFaction;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.scores.Team;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The playing client's own faction, refreshed when a screen opens, and Recruits' world-map key (M). */
public class ClientManager {
    /** The faction of the playing client's player, or null. */
    public static RecruitsFaction ownFaction;

    static final KeyMapping MAP_KEY = new KeyMapping("key.recruits.map", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 77, "key.categories.recruits");

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) { event.register(MAP_KEY); }

    /** One process plays every client: the faction is the one of the client whose screen opens. */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Team team = Minecraft.m_91087_().serverPlayer().m_5647_();
        ownFaction = team == null ? null : FactionEvents.recruitsFactionManager.getFactionByStringID(team.m_5758_());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && event.phase == TickEvent.Phase.START) while (MAP_KEY.m_90859_()) mc.m_91152_(new WorldMapScreen());
    }
}
