/*
 * Sends an operator who logs in a two-part chat warning about the road cut and fill tolerances,
 * but only while VrFixRoadLevelCommand.needsFix() says the fix is still due. The first message
 * quotes the values currently read from VRConfig; the second wraps a clickable button from fixBtn
 * that runs the fix command. onPlayerJoin is an instance method, so the event bus calls it only
 * when an object of this class has been registered, not the class itself.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.commands.VrFixRoadLevelCommand;
import com.example.villagerecruits.config.VRConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Tells an operator on login that the road height tolerances are still at the
 * old default, with a button that runs the fix command.
 */
public class RoadLevelWarning {

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern binding yields the ServerPlayer needed below for the permission check and
        // for sending system messages.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Levelling the routes is an operator's call; nobody wants a chat line about
        // server files on every player's screen.
        if (!player.m_20310_(2)) return;
        // needsFix alone decides whether any warning appears, and it is asked before the config is
        // touched, so a server that needs no fix skips the rest.
        if (!VrFixRoadLevelCommand.needsFix()) return;

        // The warning is not worth failing over if the config cannot be read.
        int cut, fill;
        try {
            cut = VRConfig.COMMON.ROAD_MAX_CUT_DEPTH.get();
            fill = VRConfig.COMMON.ROAD_MAX_FILL_HEIGHT.get();
        } catch (Throwable t) {
            return;
        }

        // cut and fill are the live config values, so the text reports whatever the server has now
        // rather than a fixed number.
        player.m_213846_(Component.m_237113_(
                "[VillageRecruits Addon] Road height tolerances are still at the old default "
                        + "(maxCutDepth " + cut + ", maxFillHeight " + fill + "). "
                        + "At 3 a road keeps its own level until the ground is three blocks "
                        + "away from it, so it cuts a three-deep stepped trench through a "
                        + "hillside on the way up, and crosses a dip on an embankment of "
                        + "earth as tall as a house on the way down. At 1 it sits ON the "
                        + "ground and follows it in one-block steps, each of them a flight "
                        + "of stairs.")
                .m_130940_(ChatFormatting.GOLD));

        // Built from three appended parts so that only the bracketed middle part carries the click
        // and hover events; the text around it stays plain yellow.
        MutableComponent fix = Component.m_237113_("Click ").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(fixBtn())
                .m_7220_(Component.m_237113_(" to set maxCutDepth and maxFillHeight to 1 now. "
                        + "Roads already in the ground are not moved -- nothing rebuilds a "
                        + "carriageway that has been laid.")
                        .m_130940_(ChatFormatting.YELLOW));
        player.m_213846_(fix);
    }

    private static MutableComponent fixBtn() {
        String cmd = "/vrfixroadlevel";
        // RUN_COMMAND makes the client send cmd as the player who clicks, and the hover text shows
        // that exact command before it runs.
        return Component.m_237113_("[Level the roads]")
                .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN).m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237113_("Run " + cmd))));
    }
}
