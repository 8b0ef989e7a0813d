/*
 * Builds and prints a chat reminder about the wiki, and reports the wiki's first opening to the
 * server. show() changes its wording depending on whether OPEN_WIKI has a key bound, and always
 * adds a clickable link. announcedOpen is shared static state: noteOpened() sends the packet once,
 * and reset() clears the flag so the next opening is reported again.
 */
package com.example.villagerecruits.client.wiki;

import com.example.villagerecruits.network.C2SWikiOpened;
import com.example.villagerecruits.network.VRNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * The wiki reminder, rendered with the player's own keybind in it.
 */
public final class WikiReminderClient {

    private WikiReminderClient() {}

    /**
     * This flag is set only after a packet is actually sent.
     */
    private static boolean announcedOpen = false;

    public static void show() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player there is nowhere to print the message, so nothing happens.
        if (mc == null || mc.f_91074_ == null) return;

        MutableComponent line = Component.m_237113_("[Village Recruits] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("Everything this addon does is explained in the in-game wiki. ")
                        .m_130940_(ChatFormatting.YELLOW));

        // When no key is bound, the message points to the controls menu instead of naming a key.
        if (WikiKeys.OPEN_WIKI.m_90862_()) {
            line.m_7220_(Component.m_237113_("Bind a key under ").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("Controls > Village Recruits").m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.YELLOW));
        } else {
            // The bound key's display name is copied before styling, so the shared component from
            // the mapping is left unchanged.
            line.m_7220_(Component.m_237113_("Press ").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(WikiKeys.OPEN_WIKI.m_90863_().m_6881_()
                        .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.YELLOW));
        }

        // Two ways in, so however they go looking for it they find it.
        line.m_7220_(Component.m_237113_("click ").m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_("[Open the Wiki]").m_130938_(st -> st
                    .m_131140_(ChatFormatting.AQUA)
                    .m_131162_(true)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vrwiki"))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                            Component.m_237113_("Everything this addon does, and every mod it "
                                    + "works with.")))))
            .m_7220_(Component.m_237113_(", or open the manual in your inventory.")
                    .m_130940_(ChatFormatting.YELLOW));

        // The reminder and the grey footnote go out as two separate chat messages.
        mc.f_91074_.m_213846_(line);
        mc.f_91074_.m_213846_(Component.m_237113_(
                "(This reminder stops for good once you open it.)")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** Tells the server the wiki was opened. Only the first report counts. */
    public static void noteOpened() {
        if (announcedOpen) return;
        Minecraft mc = Minecraft.m_91087_();
        // Needs a player and a connection to send the packet.
        if (mc == null || mc.f_91074_ == null || mc.m_91403_() == null) return;
        // The flag is set only once the checks pass, so an attempt without a connection can be
        // retried later.
        announcedOpen = true;
        VRNetwork.CHANNEL.sendToServer(new C2SWikiOpened());
    }

    /**
     * Clearing the flag lets the next call to noteOpened() send the packet again.
     */
    public static void reset() { announcedOpen = false; }
}
