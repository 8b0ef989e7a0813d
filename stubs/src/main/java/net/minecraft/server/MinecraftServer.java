// Stand-in for Minecraft 1.20.1's MinecraftServer: one overworld, the players, the commands, the tick.
package net.minecraft.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

/** The integrated server of the stand-in game. */
public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final PackRepository packRepository = new PackRepository();
    private final Scoreboard scoreboard = new Scoreboard();
    private final net.minecraft.world.item.crafting.RecipeManager recipes = new net.minecraft.world.item.crafting.RecipeManager();
    private int tickCount;
    private Runnable reloader = () -> {};

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, worldDir.resolve("data"));
    }

    public Path worldDir() { return worldDir; }

    /** getScoreboard */
    public Scoreboard m_129896_() { return scoreboard; }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()); }

    /** getPackRepository */
    public PackRepository m_129891_() { return packRepository; }

    /** reloadResources: the stand-in reloads every data pack in force, at once. */
    public CompletableFuture<Void> m_129861_(Collection<String> selectedIds) {
        reloader.run();
        return CompletableFuture.completedFuture(null);
    }

    /** The host's data reload, run by {@link #m_129861_}. */
    public void setReloader(Runnable reloader) { this.reloader = reloader; }

    /** getRecipeManager */
    public net.minecraft.world.item.crafting.RecipeManager m_129894_() { return recipes; }

    /** getPlayerList / overworld / getCommands / getTickCount */
    public PlayerList m_6846_() { return playerList; }
    public ServerLevel m_129783_() { return overworld; }
    public Commands m_129892_() { return commands; }

    /** createCommandSourceStack: the server console, op level 4. */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(null, this, 4, "console"); }

    /** Prints a chat or feedback line for its receiver. */
    public void print(String receiver, Component message) { Main.out().println("[" + receiver + "] " + message.getString()); }

    /** Opens a written book on the player's client (the game's open-book packet). */
    public void openBook(ServerPlayer player, ItemStack book) {
        Minecraft client = Minecraft.clientOf(player);
        if (client == null) return;
        client.runAsCurrent(() -> client.m_91152_(new BookViewScreen(book)));
    }

    private boolean stopped;

    /** isStopped */
    public boolean m_129918_() { return stopped; }

    /** The host marks the server stopped once it has saved. */
    public void markStopped() { stopped = true; }

    /** One server tick: START, the level, END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        overworld.tick();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** getAllLevels: the overworld is the only one. */
    public Iterable<ServerLevel> m_129785_() { return java.util.List.of(overworld); }
}
