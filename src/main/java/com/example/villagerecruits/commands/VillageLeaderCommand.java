/*
 * Registers the /village_leader command tree with Brigadier and routes each leaf to a handler in
 * this class. Each handler first turns the command source into a player through asPlayer,
 * returning 0 at once if that fails. Otherwise it passes the player and the parsed arguments to a
 * diplomacy, rebellion or hire manager and returns 1. The class keeps no state of its own, so
 * handlers can run in any order. A result of 1 only means the call was handed on, not what the
 * manager then decided.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.diplomacy.LeaderHireManager;
import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.example.villagerecruits.diplomacy.PlayerDiplomacyConsent;
import com.example.villagerecruits.rebellion.PlayerRebellionManager;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * The top-level {@code /village_leader} command: the player talking TO the village leader. Every
 * sub-command needs a player as its source.
 */
public class VillageLeaderCommand {
    /**
     * Builds every branch on one literal root. No requires() filter is set, so any source may
     * reach a leaf; non-players are turned away later, in asPlayer rather than at parse time. The
     * hire branch nests four levels deep, and each level has its own executes. Bare hire opens the
     * menu, hire plus a type opens group selection, and adding a group hires one. Adding a count
     * hires that many.
     */
    public static void register(RegisterCommandsEvent event) {
        // StringArgumentType.string() reads one unquoted word or a quoted phrase, so faction and
        // player names with spaces must be typed in quotes.
        event.getDispatcher().register(Commands.m_82127_("village_leader")
                // ── Food / war ──────────────────────────────────────────────────────────
                .then(Commands.m_82127_("food")
                        .executes(ctx -> food(ctx.getSource())))
                .then(Commands.m_82127_("warlist")
                        .executes(ctx -> warlist(ctx.getSource())))
                .then(Commands.m_82127_("war")
                        .then(Commands.m_82129_("faction", StringArgumentType.string())
                                .executes(ctx -> war(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "faction")))))
                .then(Commands.m_82127_("rebel")
                        .executes(ctx -> rebel(ctx.getSource())))
                // Accept or refuse a pending diplomacy request, by id.
                .then(Commands.m_82127_("diplomacy")
                        .then(Commands.m_82127_("accept")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                        .executes(ctx -> diplomacy(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "id"), true))))
                        .then(Commands.m_82127_("refuse")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                        .executes(ctx -> diplomacy(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "id"), false)))))
                // Leader orders and the automatic attack / expand toggles.
                .then(Commands.m_82127_("orders")
                        .executes(ctx -> orders(ctx.getSource())))
                .then(Commands.m_82127_("autoattack")
                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                .executes(ctx -> autoAttack(ctx.getSource(),
                                        BoolArgumentType.getBool(ctx, "on")))))
                .then(Commands.m_82127_("autoexpand")
                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                .executes(ctx -> autoExpand(ctx.getSource(),
                                        BoolArgumentType.getBool(ctx, "on")))))
                // Per-player break and chest permissions.
                .then(Commands.m_82127_("perms")
                        .executes(ctx -> perms(ctx.getSource())))
                .then(Commands.m_82127_("breakperm")
                        .then(Commands.m_82129_("player", StringArgumentType.string())
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> breakPerm(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                BoolArgumentType.getBool(ctx, "on"))))))
                .then(Commands.m_82127_("chestperm")
                        .then(Commands.m_82129_("player", StringArgumentType.string())
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> chestPerm(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                BoolArgumentType.getBool(ctx, "on"))))))
                // ── Mercenary recruiting ────────────────────────────────────────────────
                .then(Commands.m_82127_("hire")
                        .executes(ctx -> hireMenu(ctx.getSource()))
                        .then(Commands.m_82129_("type", StringArgumentType.string())
                                .executes(ctx -> chooseGroup(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "type")))
                                .then(Commands.m_82129_("group", StringArgumentType.string())
                                        .executes(ctx -> hire(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "type"),
                                                StringArgumentType.getString(ctx, "group"), 1))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                .executes(ctx -> hire(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "type"),
                                                        StringArgumentType.getString(ctx, "group"),
                                                        IntegerArgumentType.getInteger(ctx, "count"))))))));
    }

    /**
     * Each handler below follows the same two steps: resolve the player, then delegate. A null
     * from asPlayer means the failure message was already sent, so the handler only returns 0 and
     * sends nothing more.
     */
    private static int food(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.giveFood(player);
        return 1;
    }

    private static int warlist(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.sendWarTargets(player);
        return 1;
    }

    /**
     * The faction argument reaches requestWar exactly as typed; this method neither looks it up
     * nor checks it.
     */
    private static int war(CommandSourceStack source, String faction) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.requestWar(player, faction);
        return 1;
    }

    private static int rebel(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        PlayerRebellionManager.requestRebellion(player);
        return 1;
    }

    /**
     * Shared by both the accept and the refuse literals; the boolean says which was typed.
     * IntegerArgumentType.integer() has no bounds, so any int, negative or zero included, is
     * passed on unchecked.
     */
    private static int diplomacy(CommandSourceStack source, int id, boolean accept) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        PlayerDiplomacyConsent.respond(player, id, accept);
        return 1;
    }

    private static int orders(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.openOrders(player);
        return 1;
    }

    /**
     * The on argument comes from BoolArgumentType, so only the literal words true or false parse;
     * anything else fails before this method runs.
     */
    private static int autoAttack(CommandSourceStack source, boolean on) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.setAutoAttack(player, on);
        return 1;
    }

    private static int autoExpand(CommandSourceStack source, boolean on) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.setAutoExpand(player, on);
        return 1;
    }

    private static int perms(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.openPermissions(player);
        return 1;
    }

    /**
     * target is a raw name string and is not resolved to an online player here. The break
     * permission is set for the calling player's side of the relationship, as chosen by the
     * manager.
     */
    private static int breakPerm(CommandSourceStack source, String target, boolean on) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.setBreakPermission(player, target, on);
        return 1;
    }

    /**
     * Same shape as breakPerm, but the player name and flag go to the chest permission setter
     * instead.
     */
    private static int chestPerm(CommandSourceStack source, String target, boolean on) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderInteractionManager.setChestPermission(player, target, on);
        return 1;
    }

    private static int hireMenu(CommandSourceStack source) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderHireManager.openHireMenu(player);
        return 1;
    }

    /**
     * Reached when hire is given a type but no group. The type string is forwarded unchanged to
     * open the group selection for it.
     */
    private static int chooseGroup(CommandSourceStack source, String type) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderHireManager.openGroupSelection(player, type);
        return 1;
    }

    /**
     * count is at least 1 because its argument is declared with IntegerArgumentType.integer(1);
     * the form without a count passes a fixed 1. There is no upper bound at this level.
     */
    private static int hire(CommandSourceStack source, String type, String group, int count) {
        ServerPlayer player = asPlayer(source);
        if (player == null) {
            return 0;
        }
        LeaderHireManager.hire(player, type, group, count);
        return 1;
    }

    /**
     * Gatekeeper shared by every handler. It yields the source's entity only when that entity is a
     * ServerPlayer. The console, a command block or any non-player entity gets the failure message
     * and a null back.
     */
    private static ServerPlayer asPlayer(CommandSourceStack source) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            return player;
        }
        // The failure is sent here once, so callers must not send a second error when they see
        // null.
        source.m_81352_(Component.m_237113_("Only a player can talk to a village leader."));
        return null;
    }

}
