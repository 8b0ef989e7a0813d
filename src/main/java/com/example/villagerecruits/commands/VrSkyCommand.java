/*
 * Registers the /vrsky command tree and implements each branch as a static handler that reads the
 * sender's block position, inspects or changes shared state held by other classes, and replies in
 * chat. Most handlers find their target by a squared-distance scan, keeping the closest village
 * centre, pad or station, and several accept only targets within NEAR blocks. Handlers that read
 * saved pads, launch points or stations call the matching ensureLoaded first, and handlers that
 * change station or faction data mark it dirty afterwards. Handlers return 0 after sending a
 * failure message and 1 otherwise, and hangar passes on whatever ForceWorksBuild.run returns.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.convoy.Convoy;
import com.example.villagerecruits.convoy.ConvoyData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.sky.AirConvoy;
import com.example.villagerecruits.sky.AircraftBridge;
import com.example.villagerecruits.sky.SkyManager;
import com.example.villagerecruits.sky.SkyVillages;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** {@code /vrsky} — see the air navy. */
public final class VrSkyCommand {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private VrSkyCommand() {}

    /**
     * Used only by flights, which echoes each flight diagnosis to the server log.
     */
    private static final org.slf4j.Logger LOGGER =
            com.mojang.logging.LogUtils.getLogger();

    /**
     * Search radius in blocks around the sender. Every comparison squares it rather than taking a
     * root, so a centre 200 blocks away gives 40000 and passes against 256 * 256 = 65536, while
     * one 300 blocks away gives 90000 and is skipped.
     */
    private static final int NEAR = 256;

    /**
     * Builds one Brigadier literal tree. Nodes with requires(s -> s.m_6761_(2)) are hidden from
     * and refused to senders below permission level 2: wing, raise, launch clear, hangar, convoy
     * and pad clear force. Commission has no node gate; its leader-or-op check runs inside the
     * handler. Bare /vrsky and /vrsky status run the same handler. The emerald and percent
     * arguments are range-checked by Brigadier before setFee runs, and setFee then applies the
     * server's own, possibly lower, cap.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("vrsky")
                .executes(ctx -> status(ctx.getSource()))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("wing").requires(s -> s.m_6761_(2))
                        .executes(ctx -> wing(ctx.getSource())))
                .then(Commands.m_82127_("raise").requires(s -> s.m_6761_(2))
                        .executes(ctx -> raise(ctx.getSource())))
                .then(Commands.m_82127_("flights").executes(ctx -> flights(ctx.getSource())))
                .then(Commands.m_82127_("pads").executes(ctx -> pads(ctx.getSource())))
                .then(Commands.m_82127_("launch")
                        .executes(ctx -> launch(ctx.getSource(), false))
                        .then(Commands.m_82127_("clear").requires(s -> s.m_6761_(2))
                                .executes(ctx -> launch(ctx.getSource(), true))))
                // Has the nearest village queue its sky hangar.
                .then(Commands.m_82127_("hangar").requires(s -> s.m_6761_(2))
                        .executes(ctx -> hangar(ctx.getSource())))
                // Commission a specific airframe: /vrsky commission bomber.
                .then(Commands.m_82127_("commission")
                        .then(Commands.m_82129_("craft", StringArgumentType.word())
                                .suggests(CRAFT_SUGGESTIONS)
                                .executes(ctx -> commission(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "craft")))))
                // Dispatches an air convoy now, ignoring the dispatch timer.
                .then(Commands.m_82127_("convoy").requires(s -> s.m_6761_(2))
                        .executes(ctx -> forceConvoy(ctx.getSource(), false))
                        .then(Commands.m_82127_("lowfuel")
                                .executes(ctx -> forceConvoy(ctx.getSource(), true))))
                // The player's service stations - the pads he is paid to refuel on.
                .then(Commands.m_82127_("stations")
                        .executes(ctx -> stations(ctx.getSource())))
                // Take the nearest landing pad down.
                .then(Commands.m_82127_("pad")
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> clearPad(ctx.getSource(), false))
                                .then(Commands.m_82127_("force").requires(s -> s.m_6761_(2))
                                        .executes(ctx -> clearPad(ctx.getSource(), true)))))
                // A service marker to open your own station.
                .then(Commands.m_82127_("marker")
                        .executes(ctx -> marker(ctx.getSource(), false))
                        // small_pads lays 3x3 decks; large_pads and large lay 5x5 ones.
                        .then(Commands.m_82127_("small_pads")
                                .executes(ctx -> marker(ctx.getSource(), false)))
                        .then(Commands.m_82127_("large_pads")
                                .executes(ctx -> marker(ctx.getSource(), true)))
                        .then(Commands.m_82127_("large")
                                .executes(ctx -> marker(ctx.getSource(), true))))
                // What your station charges, up to the server's cap.
                .then(Commands.m_82127_("station")
                        // Whether your own faction pays too. When it does, a flight
                        // of yours that is short of emeralds is turned away.
                        .then(Commands.m_82127_("ownfaction")
                                .then(Commands.m_82127_("charge")
                                        .executes(ctx -> setChargeOwn(ctx.getSource(), true)))
                                .then(Commands.m_82127_("free")
                                        .executes(ctx -> setChargeOwn(ctx.getSource(), false))))
                        .then(Commands.m_82127_("fee")
                                .then(Commands.m_82127_("emeralds")
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 4096))
                                                .executes(ctx -> setFee(ctx.getSource(),
                                                        com.example.villagerecruits.sky.service.ServiceStation.Fee.EMERALDS,
                                                        IntegerArgumentType.getInteger(ctx, "amount")))))
                                .then(Commands.m_82127_("goods")
                                        .then(Commands.m_82129_("percent", IntegerArgumentType.integer(0, 100))
                                                .executes(ctx -> setFee(ctx.getSource(),
                                                        com.example.villagerecruits.sky.service.ServiceStation.Fee.GOODS,
                                                        IntegerArgumentType.getInteger(ctx, "percent")))))))
        );
    }

    /**
     * Prints the aircraft bridge state, the feature switch and the sky village count, the worldgen
     * datapack state, every nearby sky village, and then the pads listing. It always returns 1,
     * even when pads reports that pads are switched off.
     */
    private static int status(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        // The sender's position is turned into a block position. It is the reference point for
        // every distance check below.
        BlockPos at = BlockPos.m_274446_(src.m_81371_());

        // The line is green when AircraftBridge.usable() is true and red otherwise, so the colour
        // alone shows whether the rest of the sky features can work.
        src.m_288197_(() -> Component.m_237113_("[sky] " + AircraftBridge.describe())
                .m_130940_(AircraftBridge.usable() ? ChatFormatting.GREEN : ChatFormatting.RED), false);

        // SKY_CENTERS.size() counts every sky village in the world, not only the nearby ones
        // listed further down.
        src.m_288197_(() -> Component.m_237113_("[sky] feature "
                        + (VRConfig.COMMON.SKY_VILLAGES_ENABLED.get() ? "ON" : "OFF")
                        + ", " + SkyVillages.SKY_CENTERS.size() + " sky village(s) in this world")
                .m_130940_(ChatFormatting.GRAY), false);

        // Say loudly when the worldgen datapack is off: without it no new
        // chunk will ever generate a sky village. /vrsky raise still works.
        boolean genPack = src.m_81377_().m_129891_().m_10523_()
                .contains("village_recruits:sky_villages");
        // genPack is true only when the enabled data pack names include exactly
        // "village_recruits:sky_villages". The OFF text is shown in yellow so it stands out from
        // the gray status lines.
        src.m_288197_(() -> Component.m_237113_(genPack
                        ? "[sky] worldgen datapack ON - new chunks may generate sky sites"
                        : "[sky] worldgen datapack OFF - no NEW sky village will generate "
                        + "anywhere. It is a preview: enable 'VR: Sky Villages (preview)' "
                        + "in the Data Packs screen when creating a world. /vrsky raise "
                        + "still works here.")
                        .m_130940_(genPack ? ChatFormatting.GRAY : ChatFormatting.YELLOW), false);

        // Every sky village near the sender.
        int shown = 0;
        // Null entries in the faction map are skipped. This loop and the ones like it in the other
        // handlers all keep that guard.
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                // Only sky centres within NEAR are described. isSkyCenter is tested first, so
                // distance is never computed for ground villages.
                if (!SkyVillages.isSkyCenter(c) || c.m_123331_(at) > (double) NEAR * NEAR) continue;
                // The description comes from SkyManager and is held in a local so the chat lambda
                // captures an effectively final value.
                String text = SkyManager.describe(level, f, c);
                src.m_288197_(() -> Component.m_237113_(text)
                        .m_130940_(ChatFormatting.AQUA), false);
                shown++;
            }
        }
        // shown counts only the sky villages printed above, so this fallback says nothing about
        // ground villages that may be close by.
        if (shown == 0) {
            src.m_288197_(() -> Component.m_237113_("[sky] no sky village within "
                            + NEAR + " blocks").m_130940_(ChatFormatting.GRAY), false);
        }
        // Then the landing pads near the sender.
        pads(src);
        // The pads listing runs last and writes its own messages. Its return value is ignored.
        return 1;
    }

    // ---- slipway ----
    /** Has the nearest village queue its sky hangar; the village builder
     *  starts it once the village can pay for the materials. */
    private static int hangar(CommandSourceStack src) {
        // The level is passed on to ForceWorksBuild.run along with the chosen faction and centre.
        ServerLevel level = src.m_81372_();
        BlockPos at = BlockPos.m_274446_(src.m_81371_());

        VillageFaction f = null;
        BlockPos center = null;
        // Starting best at NEAR squared means only centres strictly closer than NEAR can win. A
        // centre exactly 256 blocks away gives d == best and is not taken.
        double best = (double) NEAR * NEAR;
        for (VillageFaction v : VillageFactionManager.getFactions().values()) {
            if (v == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(v)) {
                // Null centres are skipped before the distance call.
                if (c == null) continue;
                double d = c.m_123331_(at);
                if (d < best) { best = d; f = v; center = c; }
            }
        }
        // The village search runs before the bridge and research checks, so a sender far from
        // every village gets this message even when no aircraft mod is present.
        if (f == null || center == null) {
            src.m_81352_(Component.m_237113_("No village faction within "
                    + NEAR + " blocks."));
            return 0;
        }
        // It needs a usable aircraft mod and the faction's Aeronautics research.
        if (!AircraftBridge.usable()) {
            src.m_81352_(Component.m_237113_("[sky] " + AircraftBridge.describe()));
            return 0;
        }
        // Research is checked for the faction of the chosen centre only. Another faction with a
        // nearer centre would be chosen first, and its research is the one that decides.
        if (!TechAccess.isActive(f, Technology.AERONAUTICS)) {
            src.m_81352_(Component.m_237113_(f.id + " has not researched Aircraft."));
            return 0;
        }
        // The structure name comes from config. The subtype, label and materials text are handed
        // to ForceWorksBuild.run, whose result becomes the command's result.
        return com.example.villagerecruits.commands.ForceWorksBuild.run(src, level, f, center,
                VRConfig.COMMON.SKY_HANGAR_STRUCTURE.get(),
                com.example.villagerecruits.structures.production.ProductionSubtype.TANK_FACTORY.metaSubtype(),
                "SKY HANGAR",
                "The village builder will start it when it can pay: stone and timber from "
                + "the stockpile, sand for the concrete, redstone for the lamps, and coal + "
                + "iron for the lights.");
    }

    // ---- on order ----
    /** Tab-complete the airframe name - the path is what gets typed. */
    private static final SuggestionProvider<CommandSourceStack> CRAFT_SUGGESTIONS = (ctx, builder) -> {
        // The partial argument is lower-cased with Locale.ROOT so the prefix match ignores case
        // and stays the same in every server locale.
        String typed = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
        // The config flag is read once for the whole loop, but the warship flag is re-read for
        // each constant.
        boolean armedOk = VRConfig.COMMON.SKY_ARMED_AIRCRAFT.get();
        for (com.example.villagerecruits.sky.AircraftBridge.Craft c
                : com.example.villagerecruits.sky.AircraftBridge.Craft.values()) {
            // Military airframes are hidden while armed aircraft are off, the warship while it is
            // disabled, and any craft whose type() is null. These are the same three filters that
            // commission uses to build its "Try:" list.
            if (c.role == com.example.villagerecruits.sky.AircraftBridge.Craft.Role.MILITARY && !armedOk) continue;
            if (c == com.example.villagerecruits.sky.AircraftBridge.Craft.WARSHIP
                    && !VRConfig.COMMON.SKY_WARSHIP_ENABLED.get()) continue;
            if (c.type() == null) continue;
            // Only the path is offered as the completion. The tooltip shows the role name in lower
            // case, for example "military" for a MILITARY craft.
            if (c.path.toLowerCase(java.util.Locale.ROOT).startsWith(typed))
                builder.suggest(c.path, Component.m_237113_(c.role.name().toLowerCase(java.util.Locale.ROOT)));
        }
        // The suggestions are built and returned at once, without waiting on anything.
        return builder.buildFuture();
    };

    /** {@code /vrsky commission <airframe>} - the nearest village starts
     *  building one, paid for by its own faction. */
    private static int commission(CommandSourceStack src, String craftName) {
        // The level is needed later for SkyHangar.startBuild.
        ServerLevel level = src.m_81372_();
        // A console or command-block source has no player. That source is refused, because
        // startBuild records the commissioning player's UUID.
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Only a player can commission an airframe."));
            return 0;
        }

        // The first constant whose enum name or path equals the argument, ignoring case, is taken.
        // So "BOMBER" and "bomber" both match Craft.BOMBER by name. This match does not filter by
        // config. The warship and armed-aircraft switches are checked further down, after the
        // village and leader checks.
        com.example.villagerecruits.sky.AircraftBridge.Craft craft = null;
        for (com.example.villagerecruits.sky.AircraftBridge.Craft c
                : com.example.villagerecruits.sky.AircraftBridge.Craft.values()) {
            if (c.name().equalsIgnoreCase(craftName) || c.path.equalsIgnoreCase(craftName)) {
                craft = c;
                break;
            }
        }
        // The hint lists only paths that would also pass the suggestion filters, separated by
        // spaces. The trailing space is trimmed off.
        if (craft == null) {
            StringBuilder sb = new StringBuilder("Unknown airframe. Try: ");
            boolean armedOk = VRConfig.COMMON.SKY_ARMED_AIRCRAFT.get();
            for (com.example.villagerecruits.sky.AircraftBridge.Craft c
                    : com.example.villagerecruits.sky.AircraftBridge.Craft.values()) {
                if (c.role == com.example.villagerecruits.sky.AircraftBridge.Craft.Role.MILITARY
                        && !armedOk) continue;
                if (c == com.example.villagerecruits.sky.AircraftBridge.Craft.WARSHIP
                        && !VRConfig.COMMON.SKY_WARSHIP_ENABLED.get()) continue;
                if (c.type() == null) continue;
                sb.append(c.path).append(' ');
            }
            src.m_81352_(Component.m_237113_(sb.toString().trim()));
            return 0;
        }

        // Which village is he close to?
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        // The same nearest-centre search as in hangar: centres at or beyond NEAR blocks never win.
        VillageFaction owner = null;
        BlockPos center = null;
        double best = (double) NEAR * NEAR;
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                double d = c.m_123331_(at);
                if (d < best) { best = d; owner = f; center = c; }
            }
        }
        if (owner == null || center == null) {
            src.m_81352_(Component.m_237113_("No village faction within " + NEAR + " blocks."));
            return 0;
        }
        // Only the faction's leader may order one. Ops may do it on his behalf.
        if (!com.example.villagerecruits.diplomacy.LeaderInteractionManager
                .isFactionLeader(player, owner.id) && !src.m_6761_(2)) {
            src.m_81352_(Component.m_237113_(
                    "Only " + owner.id + "'s leader can commission an airframe."));
            return 0;
        }
        // This re-check covers a name typed in full that the suggestions would have hidden.
        if (craft == com.example.villagerecruits.sky.AircraftBridge.Craft.WARSHIP
                && !VRConfig.COMMON.SKY_WARSHIP_ENABLED.get()) {
            src.m_81352_(Component.m_237113_(
                    "The warship is switched off for now (sky.warshipEnabled) - it is "
                            + "not finished. Large landing pads still work for any other "
                            + "oversized airframe."));
            return 0;
        }
        if (craft.role == com.example.villagerecruits.sky.AircraftBridge.Craft.Role.MILITARY
                && !VRConfig.COMMON.SKY_ARMED_AIRCRAFT.get()) {
            src.m_81352_(Component.m_237113_(
                    "Armed airframes are switched off (sky.armedAircraft)."));
            return 0;
        }

        // One airframe at a time per centre. The busy check is made before any payment is
        // attempted.
        if (com.example.villagerecruits.sky.SkyHangar.isAssembling(center)) {
            src.m_81352_(Component.m_237113_(
                    "That village's slipway is busy. One airframe at a time."));
            return 0;
        }
        // startBuild reports failure as false. Per the message, nothing is charged in that case,
        // and the reasons it names are checked inside startBuild.
        if (!com.example.villagerecruits.sky.SkyHangar.startBuild(
                level, owner, center, craft, player.m_20148_())) {
            src.m_81352_(Component.m_237113_("Could not start it: the village may not fly, "
                    + "its shed is full, or the faction cannot pay the iron and gold. "
                    + "Nothing was charged. /vrsky status says which."));
            return 0;
        }
        // Underscores in the path become spaces for the message, so a path like a_b reads "a b".
        String what = craft.path.replace('_', ' ');
        // An effectively final copy of center, so the chat lambda can capture it.
        BlockPos where = center;
        src.m_288197_(() -> Component.m_237113_("§b[hangar] §fcommissioned a " + what
                + " §7at " + where.m_123344_() + " - it will be waiting there when it"
                + " is finished.").m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    // ---- launch points ----
    private static int launch(CommandSourceStack src, boolean clear) {
        // The level is used both to load launch points and to remove marker blocks.
        ServerLevel level = src.m_81372_();
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        // When launch markers are off, the command still succeeds and only reports the switch.
        // Nothing is listed or cleared.
        if (!VRConfig.COMMON.LAUNCH_MARKERS_ENABLED.get()) {
            src.m_288197_(() -> Component.m_237113_("[launch] launch markers are "
                            + "switched OFF (sky.launchMarkersEnabled) - aircraft appear "
                            + "over the village centre").m_130940_(ChatFormatting.YELLOW), false);
            return 1;
        }
        // Saved launch points are loaded before LaunchPoints is read or changed.
        com.example.villagerecruits.data.LaunchPointSaveData.ensureLoaded(level);
        int shown = 0;
        int cleared = 0;
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                // Each centre within NEAR is handled on its own, so two villages near the sender
                // are both listed or both cleared.
                if (c == null || c.m_123331_(at) > (double) NEAR * NEAR) continue;
                if (clear) {
                    // Remove the marker blocks too, not only the saved points.
                    for (BlockPos p : com.example.villagerecruits.sky.LaunchPoints.pointsOf(c)) {
                        // The block is removed only if its chunk is loaded and the block there is
                        // still a launch marker. A different block placed on a saved point is left
                        // alone.
                        if (level.m_46749_(p)
                                && level.m_8055_(p).m_60713_(
                                com.example.villagerecruits.ModBlocks.LAUNCH_MARKER.get())) {
                            // The block removal passes false as its second argument.
                            level.m_7471_(p, false);
                        }
                        // cleared counts only the points that LaunchPoints.remove reports as
                        // removed, so an unknown point adds nothing.
                        if (com.example.villagerecruits.sky.LaunchPoints.remove(level, p)) cleared++;
                    }
                } else {
                    String text = com.example.villagerecruits.sky.LaunchPoints.describe(c);
                    // The header shows the faction id and the centre's x and z. The y coordinate
                    // is left out.
                    String header = f.id + " @ " + c.m_123341_() + "," + c.m_123343_();
                    src.m_288197_(() -> Component.m_237113_(header)
                            .m_130940_(ChatFormatting.GOLD), false);
                    // The multi-line description is split on newlines and each line is sent
                    // indented by two spaces.
                    for (String line : text.split("\n")) {
                        String l = line;
                        src.m_288197_(() -> Component.m_237113_("  " + l), false);
                    }
                    // shown is counted only when listing, so in clear mode the "no village centre"
                    // fallback below can never fire.
                    shown++;
                }
            }
        }
        // In clear mode the count is always reported, even when it is 0.
        if (clear) {
            int n = cleared;
            src.m_288197_(() -> Component.m_237113_("[launch] retired " + n
                            + " launch point(s) - aircraft go back to appearing over the "
                            + "village centre").m_130940_(ChatFormatting.GREEN), false);
        } else if (shown == 0) {
            src.m_288197_(() -> Component.m_237113_("[launch] no village centre within "
                    + NEAR + " blocks.").m_130940_(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    // ---- landing pads ----
    /** Every landing pad near the sender, and the village that owns it -
     *  a pad with no owner within range is an orphan: no faction centre is
     *  close enough to use it, so it will never receive an aircraft. */
    private static int pads(CommandSourceStack src) {
        // The level is passed to LandingPads.describe.
        ServerLevel level = src.m_81372_();
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        // As with launch markers, a switched-off feature is a notice with result 1.
        if (!VRConfig.COMMON.LANDING_PADS_ENABLED.get()) {
            src.m_288197_(() -> Component.m_237113_("[pads] landing pads are switched OFF "
                            + "(sky.landingPadsEnabled) - every arrival goes to the village centre")
                    .m_130940_(ChatFormatting.YELLOW), false);
            return 1;
        }
        // Saved pads are loaded before PADS or padsOf is read.
        com.example.villagerecruits.data.LandingPadSaveData.ensureLoaded(level);

        // Collects every pad claimed by a centre within NEAR, so the orphan pass below can skip
        // them.
        Set<BlockPos> accounted = new HashSet<BlockPos>();
        int shown = 0;
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null || c.m_123331_(at) > (double) NEAR * NEAR) continue;
                // Pads are added before the null-description check, so a centre that describes
                // nothing still claims its pads and keeps them out of the orphan list.
                accounted.addAll(com.example.villagerecruits.sky.LandingPads.padsOf(c));
                String text = com.example.villagerecruits.sky.LandingPads.describe(level, c);
                if (text == null) continue;
                src.m_288197_(() -> Component.m_237113_(text).m_130940_(ChatFormatting.AQUA), false);
                shown++;
            }
        }
        // Pads nobody claims: no village centre near the sender lists them.
        int orphans = 0;
        // An orphan is a pad within NEAR of the sender that no nearby centre claims. The message
        // quotes LANDING_PAD_VILLAGE_RANGE as the reason.
        for (BlockPos p : com.example.villagerecruits.sky.LandingPads.PADS) {
            if (p.m_123331_(at) > (double) NEAR * NEAR || accounted.contains(p)) continue;
            // An effectively final copy of the loop variable, so the lambda can capture it.
            BlockPos pos = p;
            src.m_288197_(() -> Component.m_237113_("[pads] " + pos.m_123344_()
                            + "  ORPHAN - no village centre within "
                            + VRConfig.COMMON.LANDING_PAD_VILLAGE_RANGE.get()
                            + " blocks, so nothing will ever land on it")
                    .m_130940_(ChatFormatting.RED), false);
            orphans++;
        }
        // The fallback shows only when neither claimed pads nor orphans were printed.
        if (shown == 0 && orphans == 0) {
            src.m_288197_(() -> Component.m_237113_("[pads] no landing pad within "
                    + NEAR + " blocks").m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    // ---- wing ----
    /** Adds one bomber and one interceptor to the nearest village's hangar. */
    private static int wing(CommandSourceStack src) {
        // The level is handed to SkyHangar.add.
        ServerLevel level = src.m_81372_();
        // The bridge is checked first, so with no usable aircraft mod no village search is done.
        if (!AircraftBridge.usable()) {
            src.m_81352_(Component.m_237113_("[sky] " + AircraftBridge.describe()));
            return 0;
        }
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        VillageFaction faction = null;
        BlockPos center = null;
        // Starting at Double.MAX_VALUE puts no range limit here: the nearest centre in the whole
        // world wins. The failure below happens only when no faction has any centre at all.
        double best = Double.MAX_VALUE;
        for (VillageFaction f : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                double d = c.m_123331_(at);
                if (d < best) { best = d; faction = f; center = c; }
            }
        }
        if (faction == null || center == null) {
            src.m_81352_(Component.m_237113_("[sky] no village anywhere near you"));
            return 0;
        }
        // Military aircraft is gated by the faction's own research.
        if (!com.example.villagerecruits.sky.SkyVillages.mayFlyArmed(faction, center)) {
            src.m_81352_(Component.m_237113_("[sky] " + faction.id + " is not at Aeronautics level 2, so it may not hold armed aircraft. Research it (or /vrtech) first."));
            return 0;
        }
        // One of each craft is added to the hangar of that centre, so repeating the command keeps
        // adding to it.
        com.example.villagerecruits.sky.SkyHangar.add(level, center,
                com.example.villagerecruits.sky.AircraftBridge.Craft.BOMBER, 1);
        com.example.villagerecruits.sky.SkyHangar.add(level, center,
                com.example.villagerecruits.sky.AircraftBridge.Craft.INTERCEPTOR, 1);
        String id = faction.id;
        BlockPos where = center;
        // This is sent with the boolean set to true, while the plain listings use false.
        src.m_288197_(() -> Component.m_237113_("[sky] 1 bomber + 1 interceptor added to "
                + id + " at " + where.m_123344_()
                + ". They fly to the next FIELD BATTLE that village is in.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ---- raise ----
    /** Places a sky spawner above the sender; it raises the island itself
     *  on its next tick. */
    private static int raise(CommandSourceStack src) {
        // The level is used to place the spawner block.
        ServerLevel level = src.m_81372_();
        // The bridge check comes before the sky-village switch. A server with neither sees only
        // the bridge message.
        if (!AircraftBridge.usable()) {
            src.m_81352_(Component.m_237113_("[sky] " + AircraftBridge.describe()));
            return 0;
        }
        // Turning off sky villages blocks this manual raise too, not only world generation.
        if (!VRConfig.COMMON.SKY_VILLAGES_ENABLED.get()) {
            src.m_81352_(Component.m_237113_("[sky] sky villages are switched off in sky.toml"));
            return 0;
        }
        // 80 blocks above the sender, clamped to the configured sky band.
        BlockPos here = BlockPos.m_274446_(src.m_81371_());
        // Math.min is applied first and Math.max last, so the minimum wins if the two bounds
        // cross. For example, a sender at y 100 asks for 180; with a max of 160 the result is 160,
        // and with a min of 200 it is 200.
        int y = Math.max(VRConfig.COMMON.SKY_MIN_Y.get(),
                Math.min(VRConfig.COMMON.SKY_MAX_Y.get(), here.m_123342_() + 80));
        // x and z are kept from the sender's block, so the spawner sits straight above them.
        BlockPos at = new BlockPos(here.m_123341_(), y, here.m_123343_());
        // Flag 3 updates neighbouring blocks and sends the change to clients. The spawner itself
        // does the island work on its own tick.
        level.m_7731_(at,
                com.example.villagerecruits.ModBlocks.SKY_SPAWNER.get().m_49966_(), 3);
        src.m_288197_(() -> Component.m_237113_("[sky] sky spawner placed at "
                + at.m_123344_() + " - it raises the island on its next tick "
                + "(stand within simulation distance). If nothing appears, "
                + "/vrsky status says why.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * {@code /vrsky convoy [lowfuel]} - dispatch an air convoy NOW from the
     * nearest village that may fly, to the farthest other village of the
     * same faction that is far enough away.
     *
     * <p>{@code lowfuel} empties the faction's aviation fuel and bars its own
     * aerodromes for the flight, so it must land at a player's service station.
     *
     * <p>A cargo airship is lent when the hangar has none, and taken back
     * if the dispatch fails.
     */
    private static int forceConvoy(CommandSourceStack src, boolean lowFuel) {
        // The level is used for hangar changes, the dispatch itself and the faction save data.
        ServerLevel level = src.m_81372_();
        if (!com.example.villagerecruits.sky.AircraftBridge.usable()) {
            src.m_81352_(Component.m_237113_("[sky] "
                    + com.example.villagerecruits.sky.AircraftBridge.describe()));
            return 0;
        }

        // The sender's block is the reference point for choosing the departure centre.
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        com.example.villagerecruits.faction.VillageFaction owner = null;
        BlockPos from = null;
        double best = Double.MAX_VALUE;
        for (com.example.villagerecruits.faction.VillageFaction f
                : VillageFactionManager.getFactions().values()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                // Only centres that mayFly allows are considered, and no distance limit applies,
                // so the departure may be far from the sender.
                if (!com.example.villagerecruits.sky.SkyVillages.mayFly(f, c)) continue;
                double d = c.m_123331_(at);
                if (d < best) { best = d; owner = f; from = c; }
            }
        }
        // owner and from are set together, so checking owner alone is enough.
        if (owner == null) {
            src.m_81352_(Component.m_237113_("[sky] no village near you can fly: it must be"
                    + " a sky village, or a ground one whose faction has researched Aircraft (/vrtech)"));
            return 0;
        }
        BlockPos to = null;
        // Starting far at -1 lets the first eligible destination win even at distance 0. A later
        // centre replaces it only if it is strictly farther away.
        double far = -1;
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(owner)) {
            // longEnough decides eligibility. Per the failure text, that is CONVOY_MIN_DISTANCE,
            // or any distance when either end is a sky village.
            if (!com.example.villagerecruits.convoy.ConvoyManager.longEnough(from, c)) continue;
            // The root is taken only for the comparison. The squared distance would order the
            // centres the same way.
            double d = Math.sqrt(c.m_123331_(from));
            if (d > far) { far = d; to = c; }
        }
        // to stays null when every centre of the faction, the departure included, fails
        // longEnough.
        if (to == null) {
            src.m_81352_(Component.m_237113_("[sky] " + owner.id + " has no other village far "
                    + "enough from " + from.m_123344_() + " to fly to (at least "
                    + (int) (double) VRConfig.COMMON.CONVOY_MIN_DISTANCE.get()
                    + " blocks, or any distance if one of the two is a sky village)"));
            return 0;
        }

        // Lend a cargo airship when the hangar has none.
        boolean lent = false;
        // An airship is lent only when the hangar holds none. lent remembers the loan so a failed
        // dispatch can take it back.
        if (com.example.villagerecruits.sky.SkyHangar.at(from,
                com.example.villagerecruits.sky.AircraftBridge.Craft.CARGO_AIRSHIP) <= 0) {
            com.example.villagerecruits.sky.SkyHangar.add(level, from,
                    com.example.villagerecruits.sky.AircraftBridge.Craft.CARGO_AIRSHIP, 1);
            lent = true;
        }
        // Clear this centre's dispatch timer so the convoy can go now.
        com.example.villagerecruits.convoy.ConvoyData.NEXT_DISPATCH
                .remove(com.example.villagerecruits.faction.VillageFaction.centerKey(from));
        // The dispatch timer for this centre was removed just before this call, so the cooldown
        // cannot block it. A null result means no convoy was formed.
        com.example.villagerecruits.convoy.Convoy c =
                com.example.villagerecruits.convoy.ConvoyManager.dispatch(
                        level, owner, from, to, Boolean.TRUE);
        // The lent airship is taken back on failure, so a failed command leaves the hangar as it
        // was.
        if (c == null) {
            if (lent) com.example.villagerecruits.sky.SkyHangar.take(level, from,
                    com.example.villagerecruits.sky.AircraftBridge.Craft.CARGO_AIRSHIP);
            src.m_81352_(Component.m_237113_("[sky] " + owner.id
                    + " could not load a convoy at " + from.m_123344_()
                    + " - it most likely has nothing to spare (see /vrstock). Nothing was charged."));
            return 0;
        }
        // The low-fuel changes are applied only after a successful dispatch, so a failure never
        // empties the reserve.
        if (lowFuel) {
            // Bar its own aerodromes for this flight and empty its fuel reserve.
            c.testPlayerStationsOnly = true;
            // The reserve is set to 0 in memory. The save data is then marked dirty so the change
            // is written, and any failure there is swallowed.
            owner.aviationFuel = 0;
            try {
                com.example.villagerecruits.data.VillageFactionSaveData.get(level).m_77762_();
            } catch (Throwable ignored) {
                // Best effort: the change is already made in memory.
            }
        }
        // Effectively final copies for the chat lambda.
        BlockPos f = from, t = to;
        String who = owner.id;
        String note = lent ? " (lent it a cargo airship)" : "";
        String fuelNote = lowFuel
                ? " LOW ON FUEL: " + who + "'s aviation reserve emptied and its own"
                + " aerodromes barred for this flight, so it must find a PLAYER's"
                + " service station."
                : "";
        // The distance shown is the straight-line distance cut to an int. For example, from (0,
        // 64, 0) to (300, 64, 400) it gives sqrt(250000) = 500.
        src.m_288197_(() -> Component.m_237113_("[sky] air convoy dispatched for " + who + ": "
                + f.m_123344_() + " -> " + t.m_123344_() + ", "
                + (int) Math.sqrt(f.m_123331_(t)) + " blocks" + note
                + ". /vrconvoy tracks it." + fuelNote)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * {@code /vrsky flights} - a diagnosis of every air convoy that is
     * in the air right now, in chat and in the server log.
     */
    private static int flights(CommandSourceStack src) {
        // The level is passed to AirConvoy.diagnose.
        ServerLevel level = src.m_81372_();
        int n = 0;
        for (Convoy c : ConvoyData.ACTIVE) {
            // Null entries and ground convoys in ConvoyData.ACTIVE are skipped.
            if (c == null || !c.air) continue;
            // The same diagnosis text goes to chat as is and to the log with both the platform
            // line separator and bare newlines replaced by " | ", so each flight takes one log
            // line.
            String text = AirConvoy.diagnose(level, c);
            src.m_288197_(() -> Component.m_237113_(text)
                    .m_130940_(ChatFormatting.AQUA), false);
            // Also logged on one line, for reading at the server console.
            LOGGER.info("[sky][flight] {}",
                    text.replace(System.lineSeparator(), " | ").replace("\n", " | "));
            n++;
        }
        // Returns 1 even when nothing is in the air.
        if (n == 0) {
            src.m_288197_(() -> Component.m_237113_("[sky] no air convoy is in the air right now")
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    // ---- stations ----
    /** Lists your service stations; ops and the console see every one. */
    private static int stations(CommandSourceStack src) {
        // The level is needed to load station data and to describe each station.
        ServerLevel level = src.m_81372_();
        // Stations are loaded before the enabled check, so the data is ready even when the feature
        // is reported off.
        com.example.villagerecruits.data.ServiceStationSaveData.ensureLoaded(level);
        if (!com.example.villagerecruits.sky.service.ServiceStations.enabled()) {
            src.m_288197_(() -> Component.m_237113_("[station] service stations are "
                            + "switched OFF (sky.serviceStationsEnabled)")
                    .m_130940_(ChatFormatting.YELLOW), false);
            return 1;
        }
        // A non-op sees only their own stations.
        net.minecraft.server.level.ServerPlayer me = src.m_230896_();
        // all is true whenever me is null, so the owner comparison below is only reached with a
        // real player.
        boolean all = me == null || src.m_6761_(2);
        int n = 0;
        for (com.example.villagerecruits.sky.service.ServiceStation s
                : com.example.villagerecruits.sky.service.ServiceStations.STATIONS.values()) {
            if (s == null) continue;
            // A station is shown to a non-op only when its owner UUID equals the sender's.
            if (!all && !me.m_20148_().equals(s.owner)) continue;
            // The owner's name is appended only in the view of every station, where the stations
            // can belong to different players.
            String line = com.example.villagerecruits.sky.service.ServiceStations
                    .describe(level, s) + (all ? " §8(" + s.ownerName + ")" : "");
            src.m_288197_(() -> Component.m_237113_(line), false);
            n++;
        }
        // n counts the stations shown, so a non-op whose stations are all someone else's gets the
        // "you have no service stations" hint.
        if (n == 0) {
            src.m_288197_(() -> Component.m_237113_("[station] you have no service "
                    + "stations. Right-click a landing pad with a Service Marker to "
                    + "open one.").m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * Takes down the nearest landing pad within reach. Without force, a pad
     * that belongs to a village's aerodrome or to another player's service
     * station is refused.
     */
    private static int clearPad(CommandSourceStack src, boolean force) {
        // Only a player is allowed, because ownership is compared against the sender's UUID.
        net.minecraft.server.level.ServerPlayer me = src.m_230896_();
        if (me == null) {
            src.m_81352_(Component.m_237113_("Only a player can clear a pad."));
            return 0;
        }
        // Both pad and station data are loaded, since the ownership checks and the removal touch
        // both.
        ServerLevel level = src.m_81372_();
        com.example.villagerecruits.data.LandingPadSaveData.ensureLoaded(level);
        com.example.villagerecruits.data.ServiceStationSaveData.ensureLoaded(level);

        // The nearest pad within reach, not only the one underfoot.
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        // The reach comes from config, not NEAR. It is squared once so the loop compares squared
        // distances.
        int reach = VRConfig.COMMON.SKY_PAD_CLEAR_RANGE.get();
        double reachSq = (double) reach * reach;
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // The closest pad within reach wins. On a tie the pad met first in PADS is kept, because d
        // < bestD is strict.
        for (BlockPos p : com.example.villagerecruits.sky.LandingPads.PADS) {
            double d = p.m_123331_(at);
            if (d <= reachSq && d < bestD) { bestD = d; best = p; }
        }
        if (best == null) {
            src.m_81352_(Component.m_237113_("No landing pad within " + reach
                    + " blocks. A pad is invisible - /vrsky pads lists the ones near you."));
            return 0;
        }
        // A final copy so the chat lambda and the ownership checks use the same pad.
        final BlockPos pad = best;

        // Without force, refuse a village's pad or another player's station.
        if (!force) {
            // The station standing on the pad, if any. It is null when the pad has no station.
            com.example.villagerecruits.sky.service.ServiceStation st =
                    com.example.villagerecruits.sky.service.ServiceStations.at(pad);
            // mine requires a station owned by the sender, so a pad with no station is never mine.
            boolean mine = st != null && me.m_20148_().equals(st.owner);
            VillageFaction village =
                    com.example.villagerecruits.sky.service.ServiceStations.factionOwning(level, pad);
            // A village-owned pad is refused unless the sender's own station stands on it. A
            // player can therefore clear their own station even on an aerodrome pad.
            if (!mine && village != null) {
                src.m_81352_(Component.m_237113_("That pad at " + pad.m_123344_()
                        + " belongs to " + village.id + "'s aerodrome. Its convoys land there."
                        + " Use /vrsky pad clear force if you are sure."));
                return 0;
            }
            // A station owned by another player is refused even when no village owns the pad.
            if (!mine && st != null) {
                src.m_81352_(Component.m_237113_("That pad is " + st.ownerName
                        + "'s service station, not yours."));
                return 0;
            }
        }

        // Forget the station and the pad, then remove the block if its chunk is loaded.
        com.example.villagerecruits.sky.service.ServiceStations.unregister(level, pad);
        // The station entry is dropped before the pad, so no station is left pointing at a removed
        // pad. Both saved records are removed even when the chunk is unloaded.
        com.example.villagerecruits.sky.LandingPads.remove(level, pad);
        // The block is removed only in a loaded chunk. In an unloaded chunk only the saved records
        // go.
        if (level.m_46749_(pad)) level.m_7471_(pad, false);

        src.m_288197_(() -> Component.m_237113_("[sky] Cleared the landing pad at "
                + pad.m_123344_() + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ---- marker ----
    private static int marker(CommandSourceStack src, boolean large) {
        // A lent marker must go into a player's inventory, so other sources are refused.
        net.minecraft.server.level.ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Only a player can be lent a marker."));
            return 0;
        }
        // The feature switch is checked before the inventory scan.
        if (!com.example.villagerecruits.sky.service.ServiceStations.enabled()) {
            src.m_81352_(Component.m_237113_("Service stations are switched off on this"
                    + " server (sky.serviceStationsEnabled)."));
            return 0;
        }
        // One marker per player at a time.
        net.minecraft.world.item.Item marker =
                com.example.villagerecruits.ModItems.SERVICE_MARKER.get();
        // Every inventory slot is scanned. One Service Marker anywhere in it blocks a second loan,
        // whatever kind of pad that marker lays.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(marker)) {
                src.m_81352_(Component.m_237113_("You already have a Service Marker."));
                return 0;
            }
        }
        // The loan length in minutes comes from config. A value of 0 or less leaves the "for N
        // minutes" part out of the reply.
        int minutes = VRConfig.COMMON.SKY_SERVICE_MARKER_MINUTES.get();
        net.minecraft.world.item.ItemStack stack = com.example.villagerecruits.items.ServiceMarkerItem
                .lend(src.m_81372_(), minutes, large);
        // If the stack cannot be added to the inventory, it is dropped at the player instead, so
        // it is never lost.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        src.m_288197_(() -> Component.m_237113_("[station] Service Marker lent"
                        + (minutes > 0 ? " for " + minutes + " minute(s)" : "")
                        + ". This one lays " + (large ? "LARGE pads (5x5)" : "SMALL pads (3x3)")
                        + ". Right-click the ground to lay one and open a station on it;"
                        + " right-click an existing pad to mark that instead."
                        + (large ? "" : " Big airframes need a LARGE deck - /vrsky marker large_pads."))
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    // ---- fee ----
    /** Sets the fee of your nearest station, up to the server's cap. */
    private static int setFee(CommandSourceStack src,
                              com.example.villagerecruits.sky.service.ServiceStation.Fee fee, int amount) {
        // Only a player can be matched against station owners.
        net.minecraft.server.level.ServerPlayer me = src.m_230896_();
        if (me == null) {
            src.m_81352_(Component.m_237113_("Only a player owns a station."));
            return 0;
        }
        ServerLevel level = src.m_81372_();
        // Stations are loaded before ownedBy is queried.
        com.example.villagerecruits.data.ServiceStationSaveData.ensureLoaded(level);
        // The one you mean, out of the ones you own: nearest to where you
        // stand, because that is the one you are looking at.
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        com.example.villagerecruits.sky.service.ServiceStation best = null;
        double bestD = Double.MAX_VALUE;
        for (com.example.villagerecruits.sky.service.ServiceStation s
                : com.example.villagerecruits.sky.service.ServiceStations.ownedBy(me.m_20148_())) {
            double d = s.pad.m_123331_(at);
            if (d < bestD && d <= (double) NEAR * NEAR) { bestD = d; best = s; }
        }
        if (best == null) {
            src.m_81352_(Component.m_237113_("No station of yours within "
                    + NEAR + " blocks. Stand near one, or open one with a Service Marker."));
            return 0;
        }
        // Goods is capped by the goods-tax limit and emeralds by the fee limit. The same amount
        // argument means a percent or an emerald count depending on fee.
        int max = fee == com.example.villagerecruits.sky.service.ServiceStation.Fee.GOODS
                ? VRConfig.COMMON.SKY_SERVICE_MAX_GOODS_TAX.get()
                : VRConfig.COMMON.SKY_SERVICE_MAX_FEE.get();
        // Only amounts above the cap are refused, so an amount equal to the cap is accepted. With
        // a cap of 64, 64 is set and 100 is refused.
        if (amount > max) {
            int m = max;
            src.m_81352_(Component.m_237113_("The most this server allows is " + m
                    + (fee == com.example.villagerecruits.sky.service.ServiceStation.Fee.GOODS
                    ? "%." : " emeralds.")));
            return 0;
        }
        // fee and amount are both overwritten, so switching from emeralds to goods replaces the
        // earlier emerald price.
        best.fee = fee;
        best.amount = amount;
        // Marked dirty so the new price is saved.
        com.example.villagerecruits.data.ServiceStationSaveData.markDirty(level);
        // An effectively final copy for the lambda and for the rival check.
        com.example.villagerecruits.sky.service.ServiceStation st = best;
        src.m_288197_(() -> Component.m_237113_("[station] " + st.pad.m_123344_()
                + " now charges " + st.priceText() + ".").m_130940_(ChatFormatting.GREEN), false);
        // A note about free rival stations near this pad, if there is one.
        com.example.villagerecruits.sky.service.ServiceStations.RivalWarning warn =
                com.example.villagerecruits.sky.service.ServiceStations.freeRivalNote(level, st.pad, me.m_20148_());
        // The rival note goes only to the player, red when it is hopeless and yellow otherwise. No
        // note is sent when freeRivalNote returns null.
        if (warn != null) {
            me.m_213846_(Component.m_237113_(
                            (warn.hopeless ? "[station] WARNING: " : "[station] ") + warn.text)
                    .m_130940_(warn.hopeless ? ChatFormatting.RED : ChatFormatting.YELLOW));
        }
        return 1;
    }

    /** Sets whether your nearest station charges your own faction too. */
    private static int setChargeOwn(CommandSourceStack src, boolean charge) {
        // Only a player can own a station.
        net.minecraft.server.level.ServerPlayer me = src.m_230896_();
        if (me == null) {
            src.m_81352_(Component.m_237113_("Only a player owns a station."));
            return 0;
        }
        // Stations are loaded before nearestOwned queries them.
        ServerLevel level = src.m_81372_();
        com.example.villagerecruits.data.ServiceStationSaveData.ensureLoaded(level);
        com.example.villagerecruits.sky.service.ServiceStation best = nearestOwned(src, me, level);
        // nearestOwned has already sent the failure message, so this only returns 0.
        if (best == null) return 0;

        // Only the own-faction flag changes. The fee and amount stay as they were.
        best.chargeOwnFaction = charge;
        com.example.villagerecruits.data.ServiceStationSaveData.markDirty(level);
        com.example.villagerecruits.sky.service.ServiceStation st = best;
        // Turning charging on adds a separate yellow warning, sent to the player alone, about the
        // faction's own flights being turned away.
        if (charge) {
            src.m_288197_(() -> Component.m_237113_("[station] " + st.pad.m_123344_()
                    + " now charges EVERYONE, including your own faction: " + st.priceText()
                    + ".").m_130940_(ChatFormatting.GREEN), false);
            me.m_213846_(Component
                    .m_237113_("[station] Note: your faction's flights must now be able to "
                            + "PAY here. One that is short of emeralds is turned away - from "
                            + "your coal - and remembers the refusal for the rest of its "
                            + "journey. /vrsky station ownfaction free undoes this.")
                    .m_130940_(ChatFormatting.YELLOW));
        } else {
            src.m_288197_(() -> Component.m_237113_("[station] " + st.pad.m_123344_()
                    + " now serves your own faction FREE. Everyone else pays "
                    + st.priceText() + ".").m_130940_(ChatFormatting.GREEN), false);
        }
        return 1;
    }

    /** The one you mean, out of the ones you own: nearest to where you
     *  stand, within {@link #NEAR} blocks. Reports when there is none. */
    private static com.example.villagerecruits.sky.service.ServiceStation nearestOwned(
            CommandSourceStack src, net.minecraft.server.level.ServerPlayer me, ServerLevel level) {
        // Both the distance and the NEAR limit must pass. A station exactly NEAR blocks away still
        // qualifies here, because the test is <=.
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        com.example.villagerecruits.sky.service.ServiceStation best = null;
        double bestD = Double.MAX_VALUE;
        for (com.example.villagerecruits.sky.service.ServiceStation s
                : com.example.villagerecruits.sky.service.ServiceStations.ownedBy(me.m_20148_())) {
            double d = s.pad.m_123331_(at);
            if (d < bestD && d <= (double) NEAR * NEAR) { bestD = d; best = s; }
        }
        // The failure is reported here, so callers must return without sending their own message
        // when null comes back.
        if (best == null) {
            src.m_81352_(Component.m_237113_("No station of yours within " + NEAR
                    + " blocks. Stand near one, or open one with a Service Marker."));
        }
        return best;
    }

    /** How many aircraft the hangar at this centre holds. */
    public static int fleetAt(BlockPos center) {
        // Delegates to SkyHangar.totalAt for the given centre. Nothing in this class calls it.
        return com.example.villagerecruits.sky.SkyHangar.totalAt(center);
    }

}
