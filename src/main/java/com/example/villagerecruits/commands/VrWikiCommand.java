package com.example.villagerecruits.commands;

import com.example.villagerecruits.network.S2CWikiData;
import com.example.villagerecruits.wiki.WikiReminder;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /vrwiki} — opens the wiki for the calling player.
 *
 * <p>Any player may run it; there is no operator level gate.
 */
public final class VrWikiCommand {

	private VrWikiCommand() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("vrwiki")
				.executes(ctx -> open(ctx.getSource())));
	}

	/**
	 * Only a player source both ends the reminder and receives the wiki packet; console and
	 * command blocks get the error.
	 */
	private static int open(CommandSourceStack src) {
		ServerPlayer p = src.m_230896_();
		if (p == null) {
			src.m_81352_(Component.m_237113_("Only a player can open the wiki."));
			return 0;
		}
		// Opening the wiki ends the reminder.
		WikiReminder.markOpened(p);
		S2CWikiData.send(p, true);
		return 1;
	}
}
