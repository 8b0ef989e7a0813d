// Stand-in for Minecraft 1.20.1's client (net.minecraft.client.Minecraft): one per joined player, the current one answers getInstance.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A headless game client: its local player, the open screen, a font and the client resources.
 * The host makes one for each player that joins with a client and switches {@link #m_91087_()} between them.
 */
public class Minecraft {
    private static final Map<UUID, Minecraft> CLIENTS = new HashMap<>();
    private static Minecraft current;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public final ClientLevel f_91073_ = new ClientLevel();
    /** font */
    public final Font f_91062_ = new Font();
    /** screen */
    public Screen f_91080_;

    private final ServerPlayer serverPlayer;
    private final ResourceManager resources;
    private final ClientPacketListener connection = new ClientPacketListener();
    private final java.util.List<Runnable> tasks = new java.util.ArrayList<>();

    public Minecraft(ServerPlayer serverPlayer, ResourceManager resources) {
        this.serverPlayer = serverPlayer;
        this.resources = resources;
        this.f_91074_ = new LocalPlayer(f_91073_, serverPlayer.getScoreboardName());
        f_91074_.m_20084_(serverPlayer.m_20148_());
        f_91074_.syncInventory(serverPlayer.m_150109_());   // the server keeps the client's inventory in step
        CLIENTS.put(serverPlayer.m_20148_(), this);
    }

    /** getInstance */
    public static Minecraft m_91087_() { return current; }

    public static void setCurrent(Minecraft mc) { current = mc; }

    /** Runs work with this client as the current one, then puts the previous one back. */
    public void runAsCurrent(Runnable work) {
        Minecraft before = current;
        current = this;
        try { work.run(); } finally { current = before; }
    }

    /** Queues work for this client's own thread (messages from the server), as the game's event loop does. */
    public void tell(Runnable work) { tasks.add(work); }

    /** Runs the queued work in order, with this client as the current one. */
    public void runTasks() { runAsCurrent(() -> { while (!tasks.isEmpty()) tasks.remove(0).run(); }); }

    /** The client of a server player, or null when it has none. */
    public static Minecraft clientOf(ServerPlayer p) { return CLIENTS.get(p.m_20148_()); }

    /** The server side of this client's connection. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** getConnection */
    public ClientPacketListener m_91403_() { return connection; }

    /** getResourceManager */
    public ResourceManager m_91098_() { return resources; }

    /** setScreen: the old screen is removed, the new one laid out at 427x240 (a 854x480 window at GUI scale 2). */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 427, 240);
    }
}
