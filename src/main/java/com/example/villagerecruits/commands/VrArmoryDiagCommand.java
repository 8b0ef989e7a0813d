package com.example.villagerecruits.commands;

import com.example.villagerecruits.armory.ArmoryDiagSession;
import com.example.villagerecruits.armory.ArmoryReport;
import com.example.villagerecruits.armory.TroopClass;
import com.example.villagerecruits.armory.TroopKind;
import com.example.villagerecruits.armory.auto.VillageAutoGear;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * {@code /vrarmorydiag} - toggles per-player armory diagnostics.
 *
 * <p>Once enabled, right-clicking a recruit analyzes it. Running it again turns diagnostics off.
 * The {@code dump} and {@code doctrine} sub-commands report on the nearest faction.</p>
 */
public final class VrArmoryDiagCommand {
    private VrArmoryDiagCommand() {
        // utility
    }

    /**
     * Registers the command when the Forge command-registration event fires.
     *
     * @param event the Forge event fired while commands register
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Registers {@code /vrarmorydiag} onto the given dispatcher.
     *
     * @param dispatcher the command tree being populated
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root, so it also gates dump and doctrine.
        dispatcher.register(Commands.m_82127_("vrarmorydiag")
                .requires(src -> src.m_6761_(2))
                // Run while standing inside the village: the report is for the nearest faction.
                .then(Commands.m_82127_("dump")
                        .executes(ctx -> dump(ctx.getSource())))
                // The nearest faction's gear doctrine and measured production. Nothing is written.
                .then(Commands.m_82127_("doctrine")
                        .executes(ctx -> doctrine(ctx.getSource())))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();

                    Entity entity = source.m_81373_();
                    if (entity instanceof ServerPlayer player) {
                        // toggle returns the new state, which is kept separately for each player.
                        boolean nowActive = ArmoryDiagSession.toggle(player.m_20148_());

                        if (nowActive) {
                            source.m_288197_(() -> Component.m_237113_(
                                    "Armory diagnostics ON — right-click any recruit to analyze it. "
                                            + "Run /vrarmorydiag again to turn it off.")
                                    .m_130940_(ChatFormatting.GREEN), false);
                        } else {
                            source.m_288197_(() -> Component.m_237113_("Armory diagnostics OFF.")
                                    .m_130940_(ChatFormatting.GRAY), false);
                        }
                        return 1;
                    }

                    source.m_81352_(Component.m_237113_("Only a player can use this."));
                    return 0;
                }));
    }

    /**
     * {@code /vrarmorydiag doctrine} - the nearest faction's gear doctrine for melee soldiers, and
     * its measured production rates. Writes nothing.
     */
    private static int doctrine(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        // The faction is chosen from the source's position rounded to a block. There is no
        // distance limit here, and null only means the manager found none.
        VillageFaction faction = VillageFactionManager.getNearestFaction(
                level,
                BlockPos.m_274446_(source.m_81371_()));
        if (faction == null) {
            source.m_81352_(Component.m_237113_("No faction near here."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("§6Doctrine for " + faction.id), false);
        // The doctrine is explained only for melee soldiers.
        for (String line : VillageAutoGear.explain(level, faction, TroopClass.SOLDIER, TroopKind.MELEE)) {
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        source.m_288197_(() -> Component.m_237113_("§6Measured production (per economy cycle)"), false);
        List<String> rates = new ArrayList<>();
        for (Map.Entry<String, Double> e : faction.incomeRates.entrySet()) {
            // The root locale keeps '.' as the decimal separator on any server. For example, 1.456
            // prints as 1.46.
            rates.add(e.getKey() + " " + String.format(Locale.ROOT, "%.2f", e.getValue()));
        }
        // Each line starts with its key, so sorting the strings orders the list by key.
        Collections.sort(rates);
        // An empty map means no rates have been measured yet.
        source.m_288197_(() -> Component.m_237113_(rates.isEmpty()
                ? "§8none measured yet — the mines' declared seams are used instead"
                : "§7" + String.join(", ", rates)), false);
        return 1;
    }

    /**
     * Writes the armory report for the nearest faction and tells the source where it landed.
     *
     * @param source the command source
     * @return 1 on success, 0 when no faction is near or the report could not be written
     */
    private static int dump(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageFaction faction =
                VillageFactionManager.getNearestFaction(level, BlockPos.m_274446_(source.m_81371_()));
        if (faction == null) {
            source.m_81352_(Component.m_237113_("No faction near here."));
            return 0;
        }

        ArmoryReport.Written written = ArmoryReport.buildAndWrite(level, faction, 2);
        // A null path means the write failed, and error carries the reason.
        if (written.path() == null) {
            source.m_81352_(Component.m_237113_("Could not write the report: " + written.error()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(
                "Armory report for " + faction.id + " written to:\n" + written.path())
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }
}
