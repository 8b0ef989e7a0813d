/*
 * Implements the /vrconnectors command, which reports on the road connectors of the village
 * nearest the caller and can optionally repair them. run finds the nearest village center through
 * nearestCenter, then looks up that center's city plan. It refreshes the built state and prints up
 * to MAX_PLOTS plots sorted by their anchor's distance from the caller, each with a description
 * from CityRoadPlanner. Only after that listing does the heal variant call ConnectorAudit, so the
 * lines shown always describe the state before any repair.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.VillageAutoBuilder;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;
import com.example.villagerecruits.structures.cityplan.ConnectorAudit;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrconnectors — the operator's view of the road network a city is building.
 *
 * <p>Lists, for the plots of the nearest village closest to the caller, whether
 * each is built, whether its connector is laid, and what
 * {@link CityRoadPlanner#describeConnector} reports about it. {@code heal} runs
 * {@link ConnectorAudit} on the whole plan on demand and re-lays whatever is broken.</p>
 */
public final class VrConnectorsCommand {

    /** How many plots to list. */
    private static final int MAX_PLOTS = 12;

    private VrConnectorsCommand() {}

    /**
     * Both branches use a fixed search radius of 128. The heal child carries its own requires
     * predicate with argument 2, separate from the root's predicate with argument 0.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrconnectors")
                .requires(src -> src.m_6761_(0))
                .executes(ctx -> run(ctx.getSource(), 128, false))
                .then(Commands.m_82127_("heal")
                    .requires(src -> src.m_6761_(2))
                    .executes(ctx -> run(ctx.getSource(), 128, true)))
        );
    }

    /**
     * Returns 0 when no village center or plan is found and 1 otherwise, including when heal
     * re-lays nothing.
     */
    private static int run(CommandSourceStack src, int radius, boolean heal) {
        ServerLevel level = src.m_81372_();
        BlockPos origin = BlockPos.m_274446_(src.m_81371_());

        BlockPos center = nearestCenter(level, origin, radius);
        if (center == null) {
            src.m_81352_(Component.m_237113_(
                "\u00a7cNo village center within " + radius + " blocks. Stand closer to the village."));
            return 0;
        }

        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan == null) {
            // A village with no plan never started building, so it has no roads.
            src.m_81352_(Component.m_237113_(
                "\u00a7cThat village has no city plan yet \u2014 it has not started building, so it has no connectors either."));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_(
            "\u00a76=== Connectors @ " + center.m_123341_() + "," + center.m_123343_()
                + " \u00a77(" + plan.plots.size() + " plots)"), false);

        // The self-heal switches from the config.
        boolean roadHeal  = VRConfig.COMMON.ROAD_HEAL_ENABLED.get();
        boolean connHeal  = VRConfig.COMMON.CONNECTOR_AUDIT_ENABLED.get();
        src.m_288197_(() -> Component.m_237113_(
            "\u00a77self-heal: roadHealEnabled=" + (roadHeal ? "\u00a7aon" : "\u00a7coff")
                + "\u00a77, connectorAuditEnabled=" + (connHeal ? "\u00a7aon" : "\u00a7coff")), false);

        // Refresh what is visibly built before describing anything.
        CityPlanManager.refreshBuiltColumns();

        // Plots with a null entry or a null anchor are dropped first, because the sort comparator
        // dereferences anchor.
        List<Plot> plots = new ArrayList<>();
        for (Plot p : plan.plots) if (p != null && p.anchor != null) plots.add(p);
        // Sorted ascending by anchor.m_123331_(origin), so the list starts with the plots nearest
        // the position the command ran from.
        plots.sort(Comparator.comparingDouble(pl -> pl.anchor.m_123331_(origin)));

        int shown = 0;
        for (Plot p : plots) {
            // The counter increments before the comparison, so plots 0 to 11 are shown, and on the
            // 13th plot shown is already 12 and the loop stops.
            if (shown++ >= MAX_PLOTS) break;
            WorkerStructureProvider.Chosen chosen = null;
            // If resolution throws, chosen stays null and describeConnector is still called with
            // null.
            try {
                chosen = WorkerStructureProvider.resolveForRoad(
                    level, p.anchor, p.structureKey, VillageAutoBuilder.roadDirectionOf(plan, p));
            } catch (Throwable ignored) { /* leave null */ }

            // Each plot has one of two built states and one of two connector states, and the
            // worksite tag is appended only while buildJobLiveForSlot reports a live job at the
            // anchor.
            String state = (p.built ? "\u00a7abuilt" : "\u00a7eempty")
                + "\u00a77/" + (p.roadBuilt ? "\u00a7aconnected" : "\u00a7econnector pending")
                + (VillageBuilderManager.buildJobLiveForSlot(level, p.anchor)
                    ? "\u00a77/\u00a7bworksite live" : "");
            String line = "\u00a7f" + shortKey(p.structureKey) + " \u00a77" + state
                + "\u00a77 \u2014 " + CityRoadPlanner.describeConnector(level, p, chosen);

            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        // This count uses the filtered list, so with 20 usable plots it prints "and 8 more plots".
        if (plots.size() > MAX_PLOTS) {
            int rest = plots.size() - MAX_PLOTS;
            src.m_288197_(() -> Component.m_237113_("\u00a78\u2026 and " + rest + " more plots"), false);
        }

        if (heal) {
            // The limit argument is the raw plot count, which still includes null or anchorless
            // entries that the listing skipped.
            int fixed = ConnectorAudit.auditPlan(level, plan, plan.plots.size(), true);
            src.m_288197_(() -> Component.m_237113_(
                "\u00a76re-laid \u00a7f" + fixed + "\u00a76 connector(s). \u00a77Blocks are written over the next few ticks."), false);
        } else {
            src.m_288197_(() -> Component.m_237113_(
                "\u00a78/vrconnectors heal \u2014 re-lay every broken one now"), false);
        }
        return 1;
    }

    /**
     * Strips everything up to and including the first colon, so "ns:house" becomes "house" and a
     * key with no colon is returned unchanged.
     */
    private static String shortKey(String key) {
        if (key == null || key.isEmpty()) return "(no key)";
        int i = key.indexOf(':');
        return i >= 0 ? key.substring(i + 1) : key;
    }

    private static BlockPos nearestCenter(ServerLevel level, BlockPos origin, int radius) {
        // Starting best at radius squared sets the search bound: with radius 128 that is 16384, so
        // a center at dx 100, dz 80 (16400) is rejected.
        double best = (double) radius * radius;
        BlockPos found = null;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                double dx = c.m_123341_() - origin.m_123341_();
                double dz = c.m_123343_() - origin.m_123343_();
                // Only X and Z count, so a center far above or below the caller still matches.
                double d2 = dx * dx + dz * dz;
                // The check uses <=, so a center exactly on the radius is accepted and, on a tie,
                // the later center in the loop wins.
                if (d2 <= best) { best = d2; found = c; }
            }
        }
        return found;
    }
}
