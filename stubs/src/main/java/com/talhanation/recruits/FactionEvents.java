// Stand-in for the Recruits mod's FactionEvents: holds the server's faction and diplomacy managers, loads them
// when the server starts, and offers Recruits' admin command for relations.
package com.talhanation.recruits;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsFactionManager;
import com.talhanation.recruits.world.RecruitsSaveData;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Recruits' faction state, as far as this stand-in goes. */
public class FactionEvents {
    /** The factions (teams) of the running server. */
    public static RecruitsFactionManager recruitsFactionManager = new RecruitsFactionManager();

    /** The diplomacy table of the running server. */
    public static RecruitsDiplomacyManager recruitsDiplomacyManager = new RecruitsDiplomacyManager();

    /** Removes the faction {@code id}, its scoreboard team and its claims, and saves. */
    public static void removeTeam(ServerLevel level, String id) {
        recruitsFactionManager.removeFaction(id);
        ClaimEvents.recruitsClaimManager.getAllClaims().removeIf(c -> c.getOwnerFaction().getStringID().equals(id));
        PlayerTeam team = level.m_6188_().m_83489_(id);
        if (team != null) level.m_6188_().m_83475_(team);
        RecruitsSaveData.get(level).m_77762_();
    }

    /** Founds the faction {@code id} led by {@code leader}, who leaves his old one, and saves. */
    public static RecruitsFaction createTeam(ServerLevel level, String id, String name, ServerPlayer leader) {
        for (RecruitsFaction f : recruitsFactionManager.getFactions()) f.memberNames().remove(leader.getScoreboardName());
        RecruitsFaction f = RecruitsFaction.create(id, name, leader.getScoreboardName());
        recruitsFactionManager.addFaction(f, level.m_6188_());
        RecruitsSaveData.get(level).m_77762_();
        return f;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        RecruitsSaveData.get(event.getServer().m_129783_());
    }

    /** {@code /recruits admin diplomacyManager setRelations <a> <b> <ALLY|NEUTRAL|ENEMY>}: both ways, op 2. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("recruits").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("admin").then(Commands.m_82127_("diplomacyManager").then(Commands.m_82127_("setRelations")
                .then(Commands.m_82129_("a", StringArgumentType.word()).then(Commands.m_82129_("b", StringArgumentType.word())
                .then(Commands.m_82129_("status", StringArgumentType.word()).executes(c -> {
                    String a = StringArgumentType.getString(c, "a"), b = StringArgumentType.getString(c, "b");
                    RecruitsDiplomacyManager.DiplomacyStatus status;
                    try {
                        status = RecruitsDiplomacyManager.DiplomacyStatus.valueOf(StringArgumentType.getString(c, "status"));
                    } catch (IllegalArgumentException e) {
                        c.getSource().m_81352_(Component.m_237113_("Unknown relation"));
                        return 0;
                    }
                    recruitsDiplomacyManager.setRelation(a, b, status);
                    recruitsDiplomacyManager.setRelation(b, a, status);
                    RecruitsSaveData.get(c.getSource().m_81377_().m_129783_()).m_77762_();
                    c.getSource().m_288197_(() -> Component.m_237113_("Set relation between " + a + " and " + b + " to " + status), true);
                    return 1;
                }))))))));
    }
}
