package com.example.villagerecruits.wiki;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.network.S2CWikiReminder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Reminds a player who has never opened the book.
 *
 * <p>On login, a player who has not opened the book and has not reached the configured number of
 * reminders is queued; a few seconds later the server sends the reminder. The timer runs on the server.
 *
 * <p>The open flag and the reminder count are kept in the player's {@code PlayerPersisted} data.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class WikiReminder
{
    private WikiReminder() {}

    private static final String TAG_OPENED = "vr_wiki_opened";
    private static final String TAG_SHOWN  = "vr_wiki_reminders";
    /**
     * 120 ticks, which is six seconds at 20 ticks per second.
     */
    private static final int DELAY_TICKS = 20 * 6;

    // Ticks left until each queued player gets the reminder.
    private static final Map<UUID, Integer> PENDING = new HashMap<>();

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!VRConfig.COMMON.WIKI_REMINDER_ENABLED.get()) return;
        CompoundTag store = store(player);
        if (store.m_128471_(TAG_OPENED)) return;
        int max = VRConfig.COMMON.WIKI_REMINDER_MAX_TIMES.get();
        // A max of 0 or less means there is no limit.
        if (max > 0 && store.m_128451_(TAG_SHOWN) >= max) return;
        // Logging in again restarts the delay for that player.
        PENDING.put(player.m_20148_(), DELAY_TICKS);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        // Only the END phase counts, so each server tick takes one tick off.
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a server no player can be looked up, so the whole queue is dropped.
        if (server == null) { PENDING.clear(); return; }

        Iterator<Map.Entry<UUID, Integer>> it = PENDING.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<UUID, Integer> e = it.next();
            int left = e.getValue() - 1;
            if (left > 0) { e.setValue(left); continue; }

            // Removed before the lookup, so a player who has left is dropped, not retried.
            it.remove();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            if (p == null) continue;
            CompoundTag store = store(p);
            // A player who opened the book during the delay gets nothing and is not counted.
            if (store.m_128471_(TAG_OPENED)) continue;
            // Count the reminder before it is sent.
            store.m_128405_(TAG_SHOWN, store.m_128451_(TAG_SHOWN) + 1);
            S2CWikiReminder.send(p);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        // Leaving before the delay ends cancels the reminder. The player is queued again on the
        // next login if still eligible.
        if (event.getEntity() != null) PENDING.remove(event.getEntity().m_20148_());
    }

    /**
     * Records that the player opened the book and cancels any pending reminder.
     */
    public static void markOpened(ServerPlayer player)
    {
        if (player == null) return;
        // Cancelled even when the flag is already set, so a reminder queued at login never fires
        // after the book is opened.
        PENDING.remove(player.m_20148_());
        CompoundTag store = store(player);
        if (store.m_128471_(TAG_OPENED)) return;
        store.m_128379_(TAG_OPENED, true);
    }

    private static CompoundTag store(Player player)
    {
        CompoundTag root = player.getPersistentData();
        // The open flag and the reminder count live in this sub-tag, not in the root persistent
        // data.
        CompoundTag sub = root.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) root.m_128365_(Player.PERSISTED_NBT_TAG, sub);
        return sub;
    }
}
