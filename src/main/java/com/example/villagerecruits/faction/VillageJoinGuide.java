/*
 * Gives each player a written guide book the first time they log in on the server, and records a
 * flag so it is given only once. The flag lives in the "PlayerPersisted" child of the player's
 * persistent data, but a flag on the root tag also counts. The book gets a title, an author, a
 * mark from WikiManual and four pages, and is then handed to the player with a chat notice.
 */
package com.example.villagerecruits.faction;

import com.example.villagerecruits.wiki.WikiManual;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gives brand-new players a written-book guide on their first login.
 *
 * The cover page carries a button that runs {@code /vrwiki}; the remaining
 * pages are a short enlistment tutorial.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class VillageJoinGuide {

    /**
     * Flag key. It is written only into the "PlayerPersisted" child, but it is read from both that
     * child and the root.
     */
    private static final String TAG_RECEIVED_BOOK = "village_recruits_received_book";

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get the book; any other entity in the event is skipped.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag root = player.getPersistentData();
            CompoundTag persistent = root.m_128469_("PlayerPersisted");
            // Make sure the persisted tag exists so our flag is stored with it.
            if (!root.m_128441_("PlayerPersisted")) {
                // Attaches the child tag only when the root lacks it, so a flag written into it
                // below is stored under the root.
                root.m_128365_("PlayerPersisted", persistent);
            }

            // The book is given only if neither place holds the flag; for example, a player whose
            // root already has the flag set gets nothing.
            if (!persistent.m_128471_(TAG_RECEIVED_BOOK) &&
                !root.m_128471_(TAG_RECEIVED_BOOK)) {

                // The flag is set before the book is built or handed over, so nothing later in
                // this block can lead to a second book.
                persistent.m_128379_(TAG_RECEIVED_BOOK, true);

                ItemStack book = new ItemStack(Items.f_42615_);
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("title", "Village Recruits Manual");
                tag.m_128359_("author", "Village Council");
                WikiManual.mark(tag);

                ListTag pages = new ListTag();

                // Cover page — clickable button to open the wiki.
                pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                        Component.m_237113_("Village Recruits\n\n")
                                .m_7220_(Component.m_237113_("[ Open the Wiki ]")
                                        .m_130938_(style -> style
                                                .m_131140_(ChatFormatting.DARK_AQUA)
                                                .m_131162_(true)
                                                .m_131142_(new ClickEvent(
                                                        ClickEvent.Action.RUN_COMMAND, "/vrwiki"))
                                                .m_131144_(new HoverEvent(
                                                        HoverEvent.Action.f_130831_,
                                                        Component.m_237113_("Everything this addon does, and every mod it works with.")))))
                                .m_7220_(Component.m_237113_("\n\nRight-click this book to open it, or press I at any time.\n\nSneak + right-click to read these pages instead.")))));
                // Each page is stored as a string holding a serialized text component. Only the
                // cover page has styling or events; this page and the two after it are plain text.
                pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                        Component.m_237113_("Welcome, traveler!\n\nVillages in this land have their own factions.\n\nTo enlist in a village army, approach the village center and say:\n\n\"I would like to join your army\""))));
                pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                        Component.m_237113_("You must be close to the village center.\n\nThe system will automatically detect the nearest village within 40 blocks.\n\nOnly factions whose ID begins with \"village_\" can be joined this way."))));
                pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                        Component.m_237113_("If the faction is full or you already belong to one, you will be notified.\n\nServe your village with honor!"))));

                tag.m_128365_("pages", pages);
                book.m_41751_(tag);

                // If the inventory call reports that the book was not added, the stack goes
                // through the second call instead, so the player still gets it.
                if (!player.m_150109_().m_36054_(book)) player.m_36176_(book, false);
                player.m_213846_(Component.m_237113_("You received the Village Enlistment Manual."));
            }
        }
    }
}
