/*
 * Registers two Brigadier command trees when the command registration event fires, and implements
 * their handlers. Under /vrtech, which needs permission level 2, the editor subcommand sends the
 * calling player the technology editor payload. The show, grant, start and reset subcommands first
 * pick a faction through resolve. They then read or change its technology state through TechState
 * and TechManager, and report each outcome as coloured chat through reply. Under /vrresearch,
 * approve and deny let a player settle the single request that ResearchRequests holds for their
 * team's faction. Every handler returns 1 on success and 0 on a refusal.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.S2CTechEditorData;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.technology.ResearchRequests;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.TechCosts;
import com.example.villagerecruits.technology.TechEvents;
import com.example.villagerecruits.technology.TechManager;
import com.example.villagerecruits.technology.TechState;
import com.example.villagerecruits.technology.Technology;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Commands for inspecting and editing a faction's technology tree.
 *
 * <p>{@code /vrtech} requires operator level 2. {@code /vrresearch} lets the
 * faction leader answer a pending research request.
 */
public final class VrTechCommand {

    private VrTechCommand() {}

    /** Opens the technology editor for the calling player. */
    private static int openEditor(CommandContext<CommandSourceStack> ctx) {
        // A null player means a non-player source ran the command, and it has no client to receive
        // the editor packet.
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Only a player can open the technology editor."));
            return 0;
        }
        // The payload is built from the player's server and sent only to the caller through the
        // PLAYER distributor, so no other player receives it.
        VRNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                S2CTechEditorData.build(player.m_20194_(), true));
        return 1;
    }

    /**
     * Tab completion for every technology argument: offers each Technology key, filtered against
     * what has been typed so far. It only suggests, so the handlers still look the typed text up
     * with Technology.byKey and reject unknown keys.
     */
    private static final SuggestionProvider<CommandSourceStack> TECH_KEYS =
            (ctx, b) -> SharedSuggestionProvider.m_82970_(
                    Technology.values().stream().map(t -> t.key).toList(), b);

    /**
     * Builds both trees and registers each with the event's dispatcher. In each /vrtech branch
     * that ends before the faction argument, null is passed for the faction, so resolve falls back
     * to a nearby village. A grant with only a tech defaults to level 1, and an explicit level is
     * limited by the argument type to 0 through 10. For example, /vrtech grant <tech> 3 calls
     * grant(ctx, 3, null).
     */
    public static void register(RegisterCommandsEvent event) {
        // The requires check hides and blocks every /vrtech subcommand for sources below
        // permission level 2.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("vrtech")
                .requires(src -> src.m_6761_(2));

        root.then(Commands.m_82127_("editor").executes(VrTechCommand::openEditor));
        root.then(Commands.m_82127_("show")
                .executes(ctx -> show(ctx, null))
                .then(Commands.m_82129_("faction", StringArgumentType.string())
                        .executes(ctx -> show(ctx, StringArgumentType.getString(ctx, "faction")))));

        // grant all is a literal sibling of the tech argument, and Brigadier tries a matching
        // literal child before argument children. The word all therefore reaches grantAll instead
        // of being looked up as a technology key.
        root.then(Commands.m_82127_("grant")
                .then(Commands.m_82127_("all")
                        .executes(ctx -> grantAll(ctx, null))
                        .then(Commands.m_82129_("faction", StringArgumentType.string())
                                .executes(ctx -> grantAll(ctx, StringArgumentType.getString(ctx, "faction")))))
                .then(Commands.m_82129_("tech", StringArgumentType.string()).suggests(TECH_KEYS)
                        .executes(ctx -> grant(ctx, 1, null))
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 10))
                                .executes(ctx -> grant(ctx, IntegerArgumentType.getInteger(ctx, "level"), null))
                                .then(Commands.m_82129_("faction", StringArgumentType.string())
                                        .executes(ctx -> grant(ctx, IntegerArgumentType.getInteger(ctx, "level"),
                                                StringArgumentType.getString(ctx, "faction")))))));

        root.then(Commands.m_82127_("start")
                .then(Commands.m_82129_("tech", StringArgumentType.string()).suggests(TECH_KEYS)
                        .executes(ctx -> start(ctx, null))
                        .then(Commands.m_82129_("faction", StringArgumentType.string())
                                .executes(ctx -> start(ctx, StringArgumentType.getString(ctx, "faction"))))));

        root.then(Commands.m_82127_("reset")
                .executes(ctx -> reset(ctx, null))
                .then(Commands.m_82129_("faction", StringArgumentType.string())
                        .executes(ctx -> reset(ctx, StringArgumentType.getString(ctx, "faction")))));

        event.getDispatcher().register(root);

        // The leader answers a research request. Only the faction leader may answer,
        // hence the leader check in decideRequest rather than an op-level gate.
        LiteralArgumentBuilder<CommandSourceStack> leaderRoot = Commands.m_82127_("vrresearch");
        leaderRoot.then(Commands.m_82127_("approve")
                .then(Commands.m_82129_("tech", StringArgumentType.string()).suggests(TECH_KEYS)
                        .executes(ctx -> decideRequest(ctx, StringArgumentType.getString(ctx, "tech"), true))));
        leaderRoot.then(Commands.m_82127_("deny")
                .then(Commands.m_82129_("tech", StringArgumentType.string()).suggests(TECH_KEYS)
                        .executes(ctx -> decideRequest(ctx, StringArgumentType.getString(ctx, "tech"), false))));
        event.getDispatcher().register(leaderRoot);
    }

    // ------------------------------------------------------------------ vrresearch

    /**
     * The faction leader answers the standing research request.
     * Approving starts the research if it can be started, otherwise says why; either
     * way the request is closed. Denying just closes it.
     */
    private static int decideRequest(CommandContext<CommandSourceStack> ctx,
                                     String techKey, boolean approve) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer sp = src.m_230896_();
        if (sp == null) {
            src.m_81352_(Component.m_237113_("Only a player can answer a research request."));
            return 0;
        }
        // The faction id is taken from the player's scoreboard team, so a player on no team is
        // treated as having no faction.
        Team team = sp.m_5647_();
        String factionId = team == null ? null : team.m_5758_();
        if (factionId == null) {
            src.m_81352_(Component.m_237113_("You are not in a faction."));
            return 0;
        }
        if (!LeaderInteractionManager.isFactionLeader(sp, factionId)) {
            src.m_81352_(Component.m_237113_("Only the faction leader can answer research requests."));
            return 0;
        }
        // Only one request is held per faction, and the tech argument must match it, so a leader
        // cannot approve a different technology than the one asked for.
        ResearchRequests.Request standing = ResearchRequests.get(factionId);
        if (standing == null) {
            src.m_81352_(Component.m_237113_("There is no research request waiting."));
            return 0;
        }
        Technology tech = Technology.byKey(techKey);
        // An unknown key and a mismatched key get the same answer, and that answer names the
        // waiting request so the leader can retry with its key.
        if (tech == null || standing.tech() != tech) {
            src.m_81352_(Component.m_237113_("That is not the request currently waiting ("
                    + standing.tech().display + ")."));
            return 0;
        }
        // The request is removed before the faction is checked and before the decision is applied,
        // so from here on it is gone whatever the outcome.
        ResearchRequests.take(factionId);
        VillageFaction faction = VillageFactionManager.getFaction(factionId);
        if (faction == null) {
            src.m_81352_(Component.m_237113_("Your faction has no village data yet."));
            return 0;
        }
        if (!approve) {
            reply(src, "Request denied: " + tech.display + ".", ChatFormatting.GRAY);
            tellRequester(src, standing, "Your leader declined to research " + tech.display + ".");
            return 1;
        }
        // Research is started against a level fetched from the server, not the command source's
        // own level as in start.
        TechManager.StartResult result =
                TechManager.startResearch(
                        src.m_81377_().m_129783_(), faction, tech);
        if (result == TechManager.StartResult.OK) {
            reply(src, "Research started: " + tech.display + ".", ChatFormatting.GREEN);
            tellRequester(src, standing, "Your leader approved researching " + tech.display + ".");
            return 1;
        }
        // Any result other than OK is printed by its enum name, and tellRequester is not called,
        // so the requester gets no notice in this case.
        src.m_81352_(Component.m_237113_("Could not start " + tech.display + ": " + result + "."));
        return 0;
    }

    /** Best-effort notice to the player who asked, if they are online. */
    private static void tellRequester(CommandSourceStack src,
                                      ResearchRequests.Request req,
                                      String text) {
        // Any failure while finding or messaging the requester is swallowed, so the leader's
        // command still reports success. An offline requester is looked up as null and simply gets
        // no message.
        try {
            ServerPlayer p =
                    src.m_81377_().m_6846_().m_11259_(req.requester());
            if (p != null) {
                p.m_213846_(Component.m_237113_("[Research] ")
                        .m_130940_(ChatFormatting.AQUA)
                        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)));
            }
        } catch (Throwable ignored) {}
    }

    // ------------------------------------------------------------------ show

    private static int show(CommandContext<CommandSourceStack> ctx, String factionId) {
        CommandSourceStack src = ctx.getSource();
        VillageFaction faction = resolve(src, factionId);
        if (faction == null) return 0;

        reply(src, "Tech tree of " + faction.id, ChatFormatting.AQUA);
        if (!TechAccess.treeEnabled()) {
            reply(src, "  (the tree is DISABLED in config — nothing applies)", ChatFormatting.RED);
        }

        // shown counts the listed technologies so that an empty tree prints a placeholder line
        // instead of nothing.
        int shown = 0;
        for (Technology t : Technology.values()) {
            int level = TechState.level(faction, t);
            // A level of zero or below means not researched, so that technology is skipped.
            if (level <= 0) continue;
            shown++;
            StringBuilder line = new StringBuilder("  ").append(t.key)
                    .append(' ').append(TechEvents.toRoman(level));
            if (TechState.isDisabledByOwner(faction, t)) line.append(" [owner OFF]");
            if (TechAccess.isDisabledByAdmin(t)) line.append(" [banned]");
            // Green marks a technology that TechAccess.isActive reports as applying. Grey marks
            // one that is held but not active, whatever tags the line carries.
            boolean live = TechAccess.isActive(faction, t);
            reply(src, line.toString(), live ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        }
        if (shown == 0) reply(src, "  (nothing researched)", ChatFormatting.GRAY);

        int slots = TechManager.researchSlots(faction);
        boolean anyJob = false;
        // Scans slots 0 and 1 regardless of researchSlots, so a job stored in either slot is
        // listed.
        for (int slot = 0; slot < 2; slot++) {
            Technology running = TechState.researching(faction, slot);
            if (running == null) continue;
            anyJob = true;
            // A negative ETA prints as stalled. Otherwise ticks become whole seconds at 20 ticks
            // per second; for example, 1234 ticks print as ~61s through integer division.
            int eta = TechManager.ticksRemaining(faction, slot);
            reply(src, "  research[" + slot + "]: " + running.key + ' '
                            + TechState.progress(faction, slot) + '/' + TechState.required(faction, slot)
                            + (eta >= 0 ? "  (~" + eta / 20 + "s)" : "  (stalled)"),
                    ChatFormatting.YELLOW);
        }
        if (!anyJob) reply(src, "  research: idle", ChatFormatting.GRAY);
        // The next-slot hint appears only while villagersToSecondSlot is positive; for example, a
        // value of 4 prints " (+4 villagers for the next)".
        reply(src, "  slots: " + slots
                        + (TechManager.villagersToSecondSlot(faction) > 0
                                ? " (+" + TechManager.villagersToSecondSlot(faction)
                                        + " villagers for the next)" : ""),
                ChatFormatting.DARK_AQUA);
        reply(src, "  rate: " + TechManager.researchRate(faction) + " pts/tick-window, "
                        + TechManager.countLedgerVillagers(faction) + " villagers, "
                        + faction.workers + " workers",
                ChatFormatting.DARK_AQUA);
        return 1;
    }

    // ------------------------------------------------------------------ grant

    /**
     * Grants every technology at full level through TechState.setLevel, then
     * cancels any research still running.
     */
    private static int grantAll(CommandContext<CommandSourceStack> ctx, String factionId) {
        CommandSourceStack src = ctx.getSource();
        VillageFaction faction = resolve(src, factionId);
        if (faction == null) return 0;

        // already counts technologies at or above their maximum. They are skipped, so setLevel is
        // only called for ones below full level.
        int granted = 0, already = 0;
        for (Technology t : Technology.values()) {
            if (TechState.level(faction, t) >= t.maxLevel) { already++; continue; }
            TechState.setLevel(
                    src.m_81372_(), faction, t, t.maxLevel);
            granted++;
        }
        // Research still in flight is cancelled and refunded.
        StringBuilder running = new StringBuilder();
        // The running jobs are collected before cancelAllResearch runs, so the reply can name the
        // jobs that call cancels.
        for (int i = 0; i < 2; i++) {
            Technology r = TechState.researching(faction, i);
            if (r != null) running.append(running.length() > 0 ? ", " : "").append(r.key);
        }
        TechManager.cancelAllResearch(src.m_81372_(), faction);

        // The plural switches on the count: 1 gives "technology", and any other number, zero
        // included, gives "technologies".
        reply(src, "Granted " + granted + " technolog" + (granted == 1 ? "y" : "ies")
                + " at full level for " + faction.id
                + (already > 0 ? " (" + already + " already complete)" : "")
                + (running.length() == 0 ? "" : ", cancelled and refunded: " + running),
                ChatFormatting.GREEN);
        // Some technologies have no effect until their mod is installed; say so.
        reply(src, "Some are inert on this install until their mod is present - that"
                + " is normal, and they are paid for if it ever is.", ChatFormatting.GRAY);
        return 1;
    }

    private static int grant(CommandContext<CommandSourceStack> ctx, int level, String factionId) {
        CommandSourceStack src = ctx.getSource();
        VillageFaction faction = resolve(src, factionId);
        if (faction == null) return 0;
        // The tech is read from the context rather than passed in, because every branch that
        // reaches grant has a tech argument.
        Technology tech = Technology.byKey(StringArgumentType.getString(ctx, "tech"));
        if (tech == null) { reply(src, "Unknown technology.", ChatFormatting.RED); return 0; }
        // The reply below reads the level back from TechState after setting it, so it reports what
        // was stored rather than the number typed.
        TechState.setLevel(src.m_81372_(), faction, tech, level);
        reply(src, "Set " + tech.key + " to level "
                        + TechState.level(faction, tech) + " for " + faction.id,
                ChatFormatting.GREEN);
        return 1;
    }

    // ------------------------------------------------------------------ start

    private static int start(CommandContext<CommandSourceStack> ctx, String factionId) {
        CommandSourceStack src = ctx.getSource();
        VillageFaction faction = resolve(src, factionId);
        if (faction == null) return 0;
        Technology tech = Technology.byKey(StringArgumentType.getString(ctx, "tech"));
        if (tech == null) { reply(src, "Unknown technology.", ChatFormatting.RED); return 0; }

        // Unlike decideRequest, this starts research against the command source's own level.
        TechManager.StartResult result = TechManager.startResearch(src.m_81372_(), faction, tech);
        if (result == TechManager.StartResult.OK) {
            reply(src, "Started " + tech.key + " for " + faction.id, ChatFormatting.GREEN);
            return 1;
        }
        // Only the cannot-afford refusal gets a detailed message naming the shortfall from
        // TechCosts; every other StartResult is printed by name.
        if (result == TechManager.StartResult.CANNOT_AFFORD) {
            // Name what is missing.
            reply(src, "Cannot afford " + tech.key + " — missing "
                    + TechCosts.shortfall(faction, tech), ChatFormatting.RED);
        } else {
            reply(src, "Refused: " + result, ChatFormatting.RED);
        }
        return 0;
    }

    // ------------------------------------------------------------------ reset

    private static int reset(CommandContext<CommandSourceStack> ctx, String factionId) {
        CommandSourceStack src = ctx.getSource();
        VillageFaction faction = resolve(src, factionId);
        if (faction == null) return 0;
        ServerLevel level = src.m_81372_();
        // Running research is cancelled first, while the faction's tech maps are still intact, and
        // only then are the maps cleared.
        TechManager.cancelAllResearch(level, faction);
        faction.techLevels.clear();
        faction.techDisabled.clear();
        // The maps were edited directly rather than through TechState, so the faction save data is
        // flagged here for the change to be written out.
        VillageFactionSaveData.get(level).m_77762_();
        reply(src, "Cleared the tech tree of " + faction.id, ChatFormatting.YELLOW);
        return 1;
    }

    // ------------------------------------------------------------------ resolve

    /**
     * Looks up the named faction. If none is named, takes the faction owning the
     * nearest village center to the source, falling back to the nearest faction.
     */
    private static VillageFaction resolve(CommandSourceStack src, String factionId) {
        // A blank name counts as none and falls through to the position lookup.
        if (factionId != null && !factionId.isBlank()) {
            VillageFaction faction = VillageFactionManager.getFaction(factionId);
            // On a miss the error is sent here and null is returned, so callers only need to
            // return 0.
            if (faction == null) reply(src, "No faction '" + factionId + "'.", ChatFormatting.RED);
            return faction;
        }
        // The source position is converted to a block position. The faction owning the nearest
        // village center is preferred, and the nearest faction is used only when that lookup finds
        // none.
        VillageFaction near = VillageFactionManager.getFactionOwningNearestCenter(
                src.m_81372_(), BlockPos.m_274446_(src.m_81371_()));
        if (near == null) near = VillageFactionManager.getNearestFaction(
                src.m_81372_(), BlockPos.m_274446_(src.m_81371_()));
        if (near == null) {
            reply(src, "No village faction nearby — name one explicitly.", ChatFormatting.RED);
        }
        return near;
    }

    /**
     * Every success-style message, green or red, goes through this supplier-based call with the
     * given colour. The direct failure messages elsewhere use the source's separate failure call
     * instead.
     */
    private static void reply(CommandSourceStack src, String text, ChatFormatting color) {
        src.m_288197_(() -> Component.m_237113_(text).m_130940_(color), false);
    }
}
