/*
 * Registers /vrtroopmove with an optional faction argument, and prints VillageAutoTroopMovement's
 * report for the caller's level twice: once to chat line by line and once to standard output.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.diplomacy.VillageAutoTroopMovement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * {@code /vrtroopmove} and {@code /vrtroopmove <faction>}: prints the
 * village-to-village troop movement report to the sender's chat and to the
 * server console.
 */
public final class VrTroopMoveCommand {
	private VrTroopMoveCommand() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("vrtroopmove")
				.executes(ctx -> run(ctx, null))
				.then(Commands.m_82129_("faction", StringArgumentType.string())
						.executes(ctx -> run(ctx, StringArgumentType.getString(ctx, "faction")))));
	}

	private static int run(CommandContext<CommandSourceStack> ctx, String faction) {
		CommandSourceStack src = ctx.getSource();
		ServerLevel level = src.m_81372_();
		if (level == null) {
			src.m_81352_(Component.m_237113_("No world."));
			return 0;
		}
		String report;
		// Any throwable from building the report is caught and shown to the sender, so a failing
		// report does not escape the command.
		try {
			report = VillageAutoTroopMovement.report(level, faction);
		} catch (Throwable t) {
			src.m_81352_(Component.m_237113_("The troop-movement report failed: " + t));
			return 0;
		}
		// The report comes back as one newline-separated string, so each line is sent as its own
		// chat message.
		for (String line : report.split("\n")) {
			src.m_288197_(() -> Component.m_237113_(line), false);
		}
		// Strip formatting codes for the console copy.
		System.out.println("[VR troopmove]\n" + report.replaceAll("§.", ""));
		return 1;
	}
}
