/*
 * Implements the /vrcontracts command tree: opening a nearby noble's contract board, listing or
 * checking the player's faction standing, letting a faction leader pardon a player, and letting
 * operators set a standing. Most handlers first resolve the calling or named player and then a
 * faction id. That id is either named outright or found by nearestVillageFaction's three-step
 * fallback. The handlers then read or write FactionReputation and print the result as chat lines.
 * check and standing call ContractData.ensureLoaded before reading anything, and setRepNearest
 * always ends in setRep, which refuses faction ids that no faction record carries.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.contracts.Contract;
import com.example.villagerecruits.contracts.ContractData;
import com.example.villagerecruits.contracts.FactionReputation;
import com.example.villagerecruits.contracts.NobleContractEvents;
import com.example.villagerecruits.contracts.ReputationTier;
import com.example.villagerecruits.diplomacy.LeaderInteractionManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrcontracts — open the contract board of the nearest noble, read or check your
 * standing, pardon somebody as a faction leader, or (operators) set a standing
 * with {@code rep}.
 */
public final class VrContractsCommand {

    /**
     * Used to grow the player's bounding box for the noble search, and cast to int for the error
     * message, so it prints as 8.
     */
    private static final double FIND_RADIUS = 8.0;

    private VrContractsCommand() {}

    public static void register(RegisterCommandsEvent event) {
        // Only the rep branch has a requires predicate; pardon, check and standing enforce their
        // own conditions inside their methods. IntegerArgumentType rejects values outside -10000
        // to 10000 before setRep is reached.
        event.getDispatcher().register(
            Commands.m_82127_("vrcontracts")
                // Opening the board is a normal player action, not an admin one.
                .executes(ctx -> open(ctx.getSource()))

                .then(Commands.m_82127_("standing")
                    .executes(ctx -> standing(ctx.getSource())))
                .then(Commands.m_82127_("check")
                    .executes(ctx -> check(ctx.getSource())))
                .then(Commands.m_82127_("pardon")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> pardon(ctx.getSource(),
                            EntityArgument.m_91474_(ctx, "player")))))

                .then(Commands.m_82127_("rep")
                    .requires(src -> src.m_6761_(2))
                    // /vrcontracts rep <value> [player] — the faction nearest the feet.
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(-10000, 10000))
                        .executes(ctx -> setRepNearest(ctx.getSource(), null,
                            IntegerArgumentType.getInteger(ctx, "value")))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .executes(ctx -> setRepNearest(ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "player"),
                                IntegerArgumentType.getInteger(ctx, "value"))))
                        // /vrcontracts rep <value> at <factionId> [player] — names the
                        // faction instead of taking the nearest one.
                        .then(Commands.m_82127_("at")
                            .then(Commands.m_82129_("faction", StringArgumentType.string())
                                .suggests(FACTION_IDS)
                                .executes(ctx -> setRep(ctx.getSource(), null,
                                    StringArgumentType.getString(ctx, "faction"),
                                    IntegerArgumentType.getInteger(ctx, "value")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                    .executes(ctx -> setRep(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player"),
                                        StringArgumentType.getString(ctx, "faction"),
                                        IntegerArgumentType.getInteger(ctx, "value")))))))));
    }

    /** Tab-complete the faction id. */
    private static final SuggestionProvider<CommandSourceStack> FACTION_IDS = (ctx, builder) -> {
        // The suggestions are rebuilt from the current faction list on every request, skipping
        // null factions and null ids, and every id is offered whatever has been typed so far.
        for (com.example.villagerecruits.faction.VillageFaction f
                : com.example.villagerecruits.faction.VillageFactionManager.getAllFactions()) {
            if (f != null && f.id != null) builder.suggest(f.id);
        }
        return builder.buildFuture();
    };

    /**
     * A source without a player, such as the server console, gets an error and result 0.
     */
    private static int open(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Only a player can open a contract board."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_().m_82400_(FIND_RADIUS);
        // Only nobles that pass both checks in the predicate are candidates.
        List<VillagerNobleEntity> nobles = level.m_6443_(VillagerNobleEntity.class, box,
            noble -> noble.m_6084_() && !noble.m_213877_());

        if (nobles.isEmpty()) {
            src.m_81352_(Component.m_237113_(
                "No Noble Villager within " + (int) FIND_RADIUS + " blocks."));
            return 0;
        }
        // Nearest one is the one you mean.
        VillagerNobleEntity nearest = nobles.get(0);
        double best = nearest.m_20280_(player);
        for (VillagerNobleEntity n : nobles) {
            double d = n.m_20280_(player);
            if (d < best) { best = d; nearest = n; }
        }
        NobleContractEvents.openBoard(level, player, nearest);
        return 1;
    }

    /** The leader clears somebody with their faction. */
    private static int pardon(CommandSourceStack src, ServerPlayer target) {
        // The caller is the would-be leader, and the target is whoever was named in the player
        // argument.
        ServerPlayer leader = src.m_230896_();
        if (leader == null) {
            src.m_81352_(Component.m_237113_("Only a faction leader can pardon somebody."));
            return 0;
        }
        // The faction id comes from the caller's m_5647_() via m_5758_(). A caller with none fails
        // here, just like a caller who is not that faction's leader.
        String factionId = leader.m_5647_() == null ? null : leader.m_5647_().m_5758_();
        if (factionId == null || !LeaderInteractionManager.isFactionLeader(leader, factionId)) {
            src.m_81352_(Component.m_237113_(
                "Only the LEADER of a faction can pardon somebody on its behalf."));
            return 0;
        }
        // Read BEFORE writing, or the message lies about the change.
        int before = FactionReputation.get(target.m_20148_(), factionId);
        // A standing of zero or above counts as nothing to pardon. It returns 1 without writing
        // anything, so a pardon at 0 or +15 is a successful no-op.
        if (before >= 0) {
            src.m_288197_(() -> Component.m_237113_(
                    target.m_36316_().getName() + " has nothing to be forgiven (standing " + before + ").")
                .m_130940_(ChatFormatting.GRAY), false);
            return 1;
        }
        // Reputation is pardoned first, and its return value is reported as the number of bounties
        // withdrawn. ServiceTrust is then cleared for the same player and faction.
        int bounties = FactionReputation.pardon(src.m_81372_(), target.m_20148_(), factionId);
        com.example.villagerecruits.sky.service.ServiceTrust.forgive(
            src.m_81372_(), target.m_20148_(), factionId);
        int withdrawn = bounties;
        // Unlike the informational lines, which pass false, this success message passes true as
        // its second argument, as setRep does.
        src.m_288197_(() -> Component.m_237113_(
            "Pardoned " + target.m_36316_().getName() + ": standing with " + factionId
                + " raised from " + before + " to 0."
                + (withdrawn > 0 ? " " + withdrawn + " bounty(ies) withdrawn." : "")
        ).m_130940_(ChatFormatting.GREEN), true);
        // The target is messaged directly, so they learn of the pardon even if they did not run
        // the command.
        target.m_213846_(Component.m_237113_(
            factionId + " has pardoned you. Your standing is clear."
                + (withdrawn > 0 ? " The bounty on you has been withdrawn." : ""))
            .m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Says, in one screen, whether a contract will open for you — not the number,
     * the answer to the question the number exists to answer.
     *
     * <p>The tier shown is the tier for the faction nearest your feet.</p>
     */
    private static int check(CommandSourceStack src) {
        // Console sources fail here because standing belongs to a player.
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Only a player has a standing."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        // Contract data must be loaded before reputation is read, or the numbers below may come
        // from an empty store.
        ContractData.ensureLoaded(level);

        // Uses the player's own position, so standing in a different village changes which faction
        // is checked.
        String factionId = nearestVillageFaction(level, player.m_20183_());
        if (factionId == null) {
            src.m_81352_(Component.m_237113_(
                "No village near you. This world has "
                    + com.example.villagerecruits.faction.VillageFactionManager.getAllFactions().size()
                    + " faction record(s)."));
            return 0;
        }

        int rep = FactionReputation.get(player.m_20148_(), factionId);
        ReputationTier tier = ReputationTier.of(rep);
        com.example.villagerecruits.faction.VillageFaction faction =
            com.example.villagerecruits.faction.VillageFactionManager.getFaction(factionId);
        boolean ai = com.example.villagerecruits.faction.VillageFactionManager
            .isAiVillageFaction(factionId);

        line(src, ChatFormatting.GOLD, "Standing with " + Contract.factionDisplay(level, factionId));
        line(src, ChatFormatting.DARK_GRAY, "  id: " + factionId + (ai ? "  (AI village)" : "  (player faction)"));
        line(src, tier.chatColor(), "  " + rep + "  (" + tier.display() + ")");

        // Only player factions are affected by this switch, so AI villages never show the warning.
        if (!ai && !VRConfig.COMMON.PLAYER_FACTION_REPUTATION.get()) {
            line(src, ChatFormatting.RED,
                "  ! playerFactionReputation is OFF - this faction keeps no standing");
        }

        line(src, ChatFormatting.GOLD, "What that decides:");
        // The board is open only for a contract tier above 0, and the note then names that tier.
        gate(src, "contract board", tier.contractTier() > 0,
            tier.contractTier() > 0
                ? "tier " + tier.contractTier() + " work offered"
                : "they will not deal with you");
        // Strictly greater than the threshold: if it were set to -20, a standing of -20 shows [no]
        // and -19 shows [yes].
        gate(src, "may enlist", rep > VRConfig.COMMON.REPUTATION_JOIN_DENIED_BELOW.get(),
            "needs > " + VRConfig.COMMON.REPUTATION_JOIN_DENIED_BELOW.get());
        boolean hostility = VRConfig.COMMON.REPUTATION_HOSTILITY_ENABLED.get();
        // With the hostility switch off this gate is always [no], and the note names the switch
        // instead of a threshold.
        gate(src, "attacked on sight",
            hostility && rep <= VRConfig.COMMON.REPUTATION_HOSTILE_BELOW.get(),
            hostility ? "at <= " + VRConfig.COMMON.REPUTATION_HOSTILE_BELOW.get()
                      : "reputationHostilityEnabled is OFF");
        // The note always shows the threshold, so when BOUNTY_ENABLED is off a [no] here comes
        // from the switch even if the standing is low enough.
        gate(src, "bounty posted",
            VRConfig.COMMON.BOUNTY_ENABLED.get() && rep <= VRConfig.COMMON.BOUNTY_BELOW.get(),
            "at <= " + VRConfig.COMMON.BOUNTY_BELOW.get());

        // The trust gate is printed only for AI village factions.
        if (ai) {
            int trust = VRConfig.COMMON.AI_MEMBER_TRUST_MIN_REPUTATION.get();
            gate(src, "trusted with its blocks", trust > 0 && rep >= trust,
                trust > 0 ? "needs >= " + trust
                          : "aiMemberTrustMinReputation is 0 - always trusted");
        }

        // Factory gates appear only when the faction record exists and TankMagazine reports a
        // factory for it.
        if (faction != null && com.example.villagerecruits.tanks.TankMagazine.hasFactory(faction)) {
            gate(src, "may enter the factory", rep >= VRConfig.COMMON.FACTORY_ENTRY_MIN_REP.get(),
                "needs >= " + VRConfig.COMMON.FACTORY_ENTRY_MIN_REP.get());
            gate(src, "told what it is for", rep >= VRConfig.COMMON.FACTORY_SECRETS_MIN_REP.get(),
                "needs >= " + VRConfig.COMMON.FACTORY_SECRETS_MIN_REP.get());
        }

        line(src, ChatFormatting.DARK_GRAY,
            "  /vrcontracts standing for the ledger, /vrcontracts rep <n> at " + factionId + " to set it");
        return 1;
    }

    /**
     * Prints one row of three parts: a green [yes] or red [no ] marker, the gate name in white,
     * and the note in dark gray, which is shown whether the gate is open or not.
     */
    private static void gate(CommandSourceStack src, String what, boolean open, String note) {
        src.m_288197_(() -> Component.m_237113_("  " + (open ? "[yes] " : "[no ] "))
            .m_130940_(open ? ChatFormatting.GREEN : ChatFormatting.RED)
            .m_7220_(Component.m_237113_(what).m_130940_(ChatFormatting.WHITE))
            .m_7220_(Component.m_237113_("  - " + note).m_130940_(ChatFormatting.DARK_GRAY)), false);
    }

    private static void line(CommandSourceStack src, ChatFormatting colour, String text) {
        src.m_288197_(() -> Component.m_237113_(text).m_130940_(colour), false);
    }

    /** A player can read their own book without an operator's help. */
    private static int standing(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Only a player has a standing."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        ContractData.ensureLoaded(level);
        // An empty map means the player has no standing with anyone. That is reported as success
        // with result 1, not as an error.
        java.util.Map<String, Integer> all = FactionReputation.allFor(player.m_20148_());
        if (all.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("No faction has an opinion of you yet.")
                .m_130940_(ChatFormatting.GRAY), false);
            return 1;
        }
        src.m_288197_(() -> Component.m_237113_("Your standing:").m_130940_(ChatFormatting.GOLD), false);
        for (java.util.Map.Entry<String, Integer> e : all.entrySet()) {
            ReputationTier tier = ReputationTier.of(e.getValue());
            String name = Contract.factionDisplay(level, e.getKey());
            // Counts only contracts that ContractData returns as active for this player and
            // faction.
            int active = ContractData.activeFor(player.m_20148_(), e.getKey()).size();
            String suffix = active > 0
                ? "  (" + active + " contract" + (active == 1 ? "" : "s") + ")" : "";
            // A row with no faction behind it is read by nobody; say so.
            boolean orphan = com.example.villagerecruits.faction.VillageFactionManager
                .getFaction(e.getKey()) == null;
            if (orphan) suffix += "  [no such faction - read by nobody]";
            // suffix may be reassigned above, so the lambda captures this copy, which is
            // effectively final as Java requires.
            String finalSuffix = suffix;
            src.m_288197_(() -> Component.m_237113_("  " + name + ": ")
                .m_130940_(ChatFormatting.WHITE)
                .m_7220_(Component.m_237113_(e.getValue() + " (" + tier.display() + ")")
                    .m_130940_(tier.chatColor()))
                .m_7220_(Component.m_237113_(finalSuffix)
                    .m_130940_(orphan ? ChatFormatting.RED : ChatFormatting.DARK_GRAY)), false);

            // The receipts: what each non-zero part of the standing came from.
            for (java.util.Map.Entry<com.example.villagerecruits.contracts.RepReason, Integer> r
                    : FactionReputation.ledgerFor(player.m_20148_(), e.getKey()).entrySet()) {
                // Null and zero ledger parts are skipped, so only the reasons that moved the
                // standing are listed.
                if (r.getValue() == null || r.getValue() == 0) continue;
                // Only positives get an explicit plus, since negatives already print their minus,
                // giving "+5 from ..." and "-12 from ...".
                String sign = r.getValue() > 0 ? "+" : "";
                src.m_288197_(() -> Component.m_237113_("      " + sign + r.getValue()
                        + " from " + r.getKey().phrase())
                    .m_130940_(r.getValue() > 0
                        ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_RED), false);
            }
        }
        return 1;
    }

    private static int setRepNearest(CommandSourceStack src, ServerPlayer target, int value) {
        ServerLevel level = src.m_81372_();
        // The position is the command source's, so with a named target the faction is the one near
        // whoever ran the command, not near the target.
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        String factionId = nearestVillageFaction(level, at);
        if (factionId == null) {
            // Say how many factions exist at all, and what to type instead.
            src.m_81352_(Component.m_237113_(
                "No village found. This world has "
                    + com.example.villagerecruits.faction.VillageFactionManager.getAllFactions().size()
                    + " faction record(s). Use: /vrcontracts rep <value> at <factionId>"));
            return 0;
        }
        return setRep(src, target, factionId, value);
    }

    /**
     * Which faction is "here" at the given position: the owner of the nearest
     * village center, then a claim, then the nearest faction in the registry.
     */
    private static String nearestVillageFaction(ServerLevel level, BlockPos at) {
        // The faction owning the nearest village center.
        com.example.villagerecruits.faction.VillageFaction owner =
            com.example.villagerecruits.faction.VillageFactionManager.getFactionOwningNearestCenter(level, at);
        // A nearest-center owner whose id is null does not count, and the search falls through to
        // the claim check.
        if (owner != null && owner.id != null) return owner.id;

        // A claim at this position.
        String claimed = com.example.villagerecruits.claim.VillageClaimIntegration.getFactionIdAt(level, at);
        // An empty claim id is treated the same as no claim.
        if (claimed != null && !claimed.isEmpty()) return claimed;

        // Last: the nearest faction in the registry.
        com.example.villagerecruits.faction.VillageFaction capital =
            com.example.villagerecruits.faction.VillageFactionManager.getNearestFaction(level, at);
        // Returns null only when all three lookups find nothing.
        return capital != null ? capital.id : null;
    }

    private static int setRep(CommandSourceStack src, ServerPlayer target,
                              String factionId, int value) {
        ServerLevel level = src.m_81372_();
        ServerPlayer who = target;
        // With no named target the caller becomes the subject, and a console caller without a
        // target is refused.
        if (who == null) {
            who = src.m_230896_();
            if (who == null) {
                src.m_81352_(Component.m_237113_("Run this as a player, or name one: /vrcontracts rep <value> <player>"));
                return 0;
            }
        }
        // A final copy is needed so that the feedback lambda below can capture the resolved
        // player.
        final ServerPlayer subject = who;

        // Standing is kept per faction, so an id no faction carries would be
        // stored and read by nobody. Refuse it and list the known ids.
        com.example.villagerecruits.faction.VillageFaction known =
            com.example.villagerecruits.faction.VillageFactionManager.getFaction(factionId);
        // Nothing is written for an unknown id. The error lists up to 12 known ids in sorted
        // order, so with 15 ids the first 12 are shown followed by ", ...".
        if (known == null) {
            java.util.List<String> near = new java.util.ArrayList<>();
            for (com.example.villagerecruits.faction.VillageFaction f
                    : com.example.villagerecruits.faction.VillageFactionManager.getAllFactions()) {
                if (f != null && f.id != null) near.add(f.id);
            }
            java.util.Collections.sort(near);
            String list = near.isEmpty()
                ? "this world has no faction records at all"
                : "known: " + String.join(", ", near.subList(0, Math.min(12, near.size())))
                    + (near.size() > 12 ? ", ..." : "");
            src.m_81352_(Component.m_237113_(
                "No faction with the id \"" + factionId + "\". Standing is kept PER FACTION, so an id "
                    + "that does not exist would be stored and read by nobody. " + list));
            return 0;
        }

        // The tier and message use the value that set returns rather than the requested value.
        int stored = FactionReputation.set(level, subject.m_20148_(), factionId, value);
        ReputationTier tier = ReputationTier.of(stored);
        src.m_288197_(() -> Component.m_237113_(subject.m_36316_().getName()
                + " standing with " + factionId + " = " + stored + " (" + tier.display() + ")")
            .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }
}
