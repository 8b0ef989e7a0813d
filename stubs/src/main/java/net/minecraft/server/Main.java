// Stand-in game launcher (in place of Minecraft's and Forge's main classes): loads the mod, starts a server and
// a client for each player, and plays the lines read from standard input. See README.md, "The console host".
package net.minecraft.server;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.*;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import javax.imageio.ImageIO;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

/**
 * The console host. {@code main [worldFolder]} (default run/world); config is read from the
 * world folder's parent, {@code config/}. Input lines: {@code /command} (then one tick), {@code tick N},
 * {@code join NAME}, {@code as NAME <line>}, {@code console /command}, {@code screen}, {@code click X Y},
 * {@code type TEXT}, {@code key NAME}, {@code shot FILE.png}, {@code use} (right-click the held item),
 * {@code sneak on|off}, {@code interact X Y Z} (right-click the entity at that block), {@code drag ITEM X Y} (drop an item
 * out of JEI's list on the open screen). Every chat and feedback line is printed as {@code [receiver] text}.
 */
public final class Main {
    private static PrintStream out = System.out;

    private final Path worldDir;
    private final Path classesRoot;
    private final IEventBus modBus = new EventBus();
    private final List<Pack> packs = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer current;

    private Main(Path worldDir) throws Exception {
        this.worldDir = worldDir.toAbsolutePath();
        this.classesRoot = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** Where chat and feedback lines go. */
    public static PrintStream out() { return out; }

    /**
     * Unlike Minecraft's dedicated-server Main, which parses option flags and reads
     * server.properties, this takes just one optional argument, the world folder, defaulting to
     * run/world.
     */
    public static void main(String[] args) throws Exception {
        run(Path.of(args.length > 0 ? args[0] : "run/world"), new InputStreamReader(System.in, StandardCharsets.UTF_8), System.out);
    }

    /** Plays a whole session: start, the input lines, stop and save. */
    public static void run(Path world, Reader input, PrintStream output) throws Exception {
        if (!(Main.class.getClassLoader() instanceof net.minecraft.server.launch.MixinClassLoader)) {
            // As the game's launcher does: play inside the loader that applies the mods' mixins.
            ClassLoader host = net.minecraft.server.launch.MixinClassLoader.start(Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            try {
                host.loadClass(Main.class.getName()).getMethod("run", Path.class, Reader.class, PrintStream.class).invoke(null, world, input, output);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof Exception ex ? ex : e;
            }
            return;
        }
        out = output;
        Main host = new Main(world);
        host.loadMods();
        host.startServer();
        host.join("Dev", 4);
        BufferedReader in = new BufferedReader(input);
        for (String line; (line = in.readLine()) != null; ) host.line(line.strip());
        host.stop();
    }

    // ---- loading the mod -------------------------------------------------------------------------------

    private void loadMods() throws Exception {
        Class.forName(net.minecraft.world.level.block.Blocks.class.getName());
        Class.forName(net.minecraft.world.item.Items.class.getName());
        Class.forName(net.minecraftforge.common.Tags.Items.class.getName());
        Class.forName(EntityType.class.getName());
        for (String id : List.of("minecraft", "forge")) ModList.get().add(id, classesRoot);
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classesRoot)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = classesRoot.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                try { classes.add(Class.forName(name, false, Main.class.getClassLoader())); } catch (Throwable ignored) {}
            }
        }
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().add(mod.value(), classesRoot);
            c.getConstructor().newInstance();
            out.println("[server] Loaded mod " + mod.value());
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        ConfigTracker.loadAll(worldDir.getParent().resolve("config"));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(KeyMapping::register));
    }

    // ---- the server ------------------------------------------------------------------------------------

    private void startServer() {
        server = new MinecraftServer(worldDir);
        ServerLifecycleHooks.setCurrentServer(server);
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, source -> source.m_7686_(packs::add)));
        List<String> offered = new ArrayList<>();
        for (Pack p : packs) offered.add(p.m_10446_());
        out.println("[server] Available data packs: " + String.join(", ", offered));
        server.setReloader(this::reload);
        registerCommands();
        reload();
        // Only ServerStartingEvent is posted here; Forge's server also posts
        // ServerAboutToStartEvent before it and ServerStartedEvent once the server runs.
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Load(server.m_129783_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    /** The packs in force: the mods' own data, the built-in packs that start enabled, the world's datapacks. */
    private List<PackResources> selectedPacks() {
        List<PackResources> selected = new ArrayList<>();
        selected.add(new PathPackResources("mod_resources", classesRoot, true));
        for (Pack p : packs) if (p.m_10449_() || p.m_10453_().m_245251_()) selected.add(p.m_10445_());
        Path dir = worldDir.resolve("datapacks");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> list = Files.list(dir)) {
                // Only folders holding a pack.mcmeta count, taken in name order and all enabled;
                // the game also reads zip packs and keeps the world's own list of enabled and
                // disabled packs.
                list.sorted().filter(p -> Files.isRegularFile(p.resolve("pack.mcmeta")))
                        .forEach(p -> selected.add(new PathPackResources("file/" + p.getFileName(), p, false)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return selected;
    }

    /** A data (re)load: every reload listener over the selected packs, then a sync to all players. */
    private void reload() {
        List<PackResources> selected = selectedPacks();
        List<String> ids = new ArrayList<>();
        for (PackResources p : selected) ids.add(p.m_8017_());
        out.println("[server] Selected data packs: " + String.join(", ", ids));
        server.m_129891_().setSelected(ids);
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        ResourceManager manager = new ResourceManager(PackType.SERVER_DATA, selected);
        server.m_129894_().reload(manager);
        // Each listener finishes its whole reload on this thread before the next starts, after the
        // call above; the game instead runs the listeners' preparation in parallel off-thread and
        // applies them together afterwards.
        for (PreparableReloadListener l : event.getListeners()) l.reload(manager);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), null));
    }

    /** Vanilla's commands that jobs need, then the mods' through RegisterCommandsEvent. */
    private void registerCommands() {
        CommandDispatcher<CommandSourceStack> d = server.m_129892_().m_82094_();
        d.register(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            server.m_129861_(server.m_129891_().m_10523_());
            return 1;
        }));
        // The coordinates are plain integers and the block a bare id; the game's setblock also
        // takes relative ~ coordinates, block states and NBT, and a replace, destroy or keep mode.
        d.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("x", IntegerArgumentType.integer()).then(Commands.m_82129_("y", IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", IntegerArgumentType.integer()).then(Commands.m_82129_("block", StringArgumentType.greedyString())
                .executes(c -> {
                    BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
                    ResourceLocation id = ResourceLocation.m_135820_(StringArgumentType.getString(c, "block"));
                    Block b = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
                    if (b == null) { c.getSource().m_81352_(Component.m_237113_("Unknown block")); return 0; }
                    c.getSource().m_81372_().m_46597_(pos, b.m_49966_());
                    c.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123344_()), true);
                    return 1;
                }))))));
        // Coordinates are parsed as plain numbers, so ~ throws, and fewer than three leave the
        // entity at the source's position; the game reads relative coordinates.
        d.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(c -> summon(c.getSource(), StringArgumentType.getString(c, "args")))));
        // Only a player name and a bare item id are read; the game's give also takes selectors and
        // item NBT.
        d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(c -> give(c.getSource(), StringArgumentType.getString(c, "args").split(" ")))));
        // The target is a player name or, with three arguments, the source itself, and the
        // coordinates are absolute; the game also takes selectors, relative coordinates, rotation
        // and an entity destination.
        d.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(c -> teleport(c.getSource(), StringArgumentType.getString(c, "args").split(" ")))));
        d.register(Commands.m_82127_("team").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> {
                    String team = StringArgumentType.getString(c, "team");
                    server.m_129896_().m_83492_(team);
                    c.getSource().m_288197_(() -> Component.m_237113_("Created team [" + team + "]"), true);
                    return 1;
                })))
                .then(Commands.m_82127_("join").then(Commands.m_82129_("team", StringArgumentType.word())
                        .executes(c -> joinTeam(c.getSource(), StringArgumentType.getString(c, "team"), c.getSource().m_81373_() == null ? "" : c.getSource().m_81373_().m_6302_()))
                        .then(Commands.m_82129_("member", StringArgumentType.word())
                                .executes(c -> joinTeam(c.getSource(), StringArgumentType.getString(c, "team"), StringArgumentType.getString(c, "member")))))));
        // Beyond the four names, the time must be a plain tick count; the game also reads unit
        // suffixes such as 1d or 20s, which Long.parseLong rejects here.
        d.register(Commands.m_82127_("time").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("set")
                .then(Commands.m_82129_("time", StringArgumentType.word()).executes(c -> {
                    String t = StringArgumentType.getString(c, "time");
                    long time = switch (t) { case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000; default -> Long.parseLong(t); };
                    server.m_129783_().m_8615_(time);
                    c.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
                    return 1;
                }))));
        d.register(Commands.m_82127_("damage").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(c -> damage(c.getSource(), StringArgumentType.getString(c, "args").split(" ")))));
        d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", StringArgumentType.greedyString()).executes(c -> {
                    List<Entity> all = select(c.getSource(), StringArgumentType.getString(c, "targets"));
                    // Targets are required here, so a bare kill fails to parse; the game's bare
                    // kill kills the source itself.
                    for (Entity e : all) if (e instanceof LivingEntity le) le.m_6469_(new DamageSource("minecraft:generic_kill", null, null), Float.MAX_VALUE); else e.m_146870_();
                    c.getSource().m_288197_(() -> Component.m_237113_(all.size() == 1 ? "Killed " + all.get(0).m_7755_().getString() : "Killed " + all.size() + " entities"), true);
                    return all.size();
                })));
        // Only whole entity data is printed; the game's data get also takes an NBT path and scale,
        // and reads blocks and storage.
        d.register(Commands.m_82127_("data").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("get").then(Commands.m_82127_("entity")
                .then(Commands.m_82129_("target", StringArgumentType.greedyString()).executes(c -> {
                    List<Entity> all = select(c.getSource(), StringArgumentType.getString(c, "target"));
                    if (all.size() != 1) { c.getSource().m_81352_(Component.m_237113_("No entity was found")); return 0; }
                    Entity e = all.get(0);
                    c.getSource().m_288197_(() -> Component.m_237113_(e.m_7755_().getString() + " has the following entity data: " + e.m_20240_(new CompoundTag())), false);
                    return 1;
                })))));
        // Only block containers and container.N slots are handled; the game's item command also
        // covers entity slots, the modify form and copying from another slot.
        d.register(Commands.m_82127_("item").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(c -> itemReplace(c.getSource(), StringArgumentType.getString(c, "args").split(" ")))));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(d));
    }

    /**
     * An entity argument: a player's name, a UUID, {@code @s}, {@code @p}, {@code @a}, or {@code @e[...]} filtered by
     * {@code name=}, {@code type=} and {@code limit=} (nearest first).
     */
    private List<Entity> select(CommandSourceStack source, String arg) {
        arg = arg.strip();
        List<Entity> out = new ArrayList<>();
        ServerLevel level = server.m_129783_();
        Vec3 at = source.m_81371_();
        if (arg.equals("@s")) { if (source.m_81373_() != null) out.add(source.m_81373_()); return out; }
        if (arg.startsWith("@")) {
            Map<String, String> f = new HashMap<>();
            int open = arg.indexOf('[');
            // Unknown keys are kept but ignored, and there is no @r; the game rejects unknown
            // options. Every selector here sorts nearest first, whereas the game leaves @a and @e
            // unsorted by default.
            if (open > 0) for (String kv : arg.substring(open + 1, arg.lastIndexOf(']')).split(",")) {
                String[] p = kv.split("=", 2);
                f.put(p[0].strip(), p[1].strip().replaceAll("^\"|\"$", ""));
            }
            for (Entity e : level.entities()) {
                if (e.m_213877_() || (!arg.startsWith("@e") && !(e instanceof ServerPlayer))) continue;
                if (f.containsKey("name") && !e.m_7755_().getString().equals(f.get("name"))) continue;
                if (f.containsKey("type") && !String.valueOf(e.m_6095_()).equals(ResourceLocation.m_135820_(f.get("type")).toString())) continue;
                out.add(e);
            }
            out.sort(Comparator.comparingDouble(e -> e.m_20275_(at.f_82479_, at.f_82480_, at.f_82481_)));
            int limit = arg.startsWith("@p") ? 1 : f.containsKey("limit") ? Integer.parseInt(f.get("limit")) : out.size();
            return new ArrayList<>(out.subList(0, Math.min(limit, out.size())));
        }
        ServerPlayer p = server.m_6846_().m_11255_(arg);
        if (p != null) { out.add(p); return out; }
        for (Entity e : level.entities()) if (e.m_20148_().toString().equals(arg)) out.add(e);
        return out;
    }

    /** {@code /damage <target> <amount> [type] [by <entity>]} */
    private int damage(CommandSourceStack source, String[] a) {
        List<Entity> targets = select(source, a[0]);
        if (targets.size() != 1) { source.m_81352_(Component.m_237113_(targets.isEmpty() ? "No entity was found" : "Only one entity is allowed")); return 0; }
        float amount = Float.parseFloat(a[1]);
        int by = Arrays.asList(a).indexOf("by");
        String type = a.length > 2 && by != 2 ? a[2] : "minecraft:generic";
        Entity cause = null;
        if (by > 0) {
            List<Entity> c = select(source, a[by + 1]);
            if (c.size() != 1) { source.m_81352_(Component.m_237113_("No entity was found")); return 0; }
            cause = c.get(0);
        }
        Entity target = targets.get(0);
        // The entity after by is passed as both entity arguments of the source; the game's form
        // also takes at <pos> and by <entity> from <cause>.
        if (!target.m_6469_(new DamageSource(type, cause, cause), amount)) {
            source.m_81352_(Component.m_237113_("Target either cannot take damage or the damage was blocked"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Applied " + amount + " damage to " + target.m_7755_().getString()), true);
        return 1;
    }

    /** {@code /item replace block X Y Z container.N with <item> [count]}: sets one slot of the container there. */
    private int itemReplace(CommandSourceStack source, String[] a) {
        BlockPos pos = a.length >= 8 ? new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])) : null;
        Item item = pos == null ? null : ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(a[7]));
        if (item == null || !a[0].equals("replace") || !a[1].equals("block") || !a[5].startsWith("container.")
                || !(source.m_81372_().m_7702_(pos) instanceof net.minecraft.world.Container box)) {
            source.m_81352_(Component.m_237113_("Target block is not a container"));
            return 0;
        }
        box.m_6836_(Integer.parseInt(a[5].substring("container.".length())), new ItemStack(item, a.length > 8 ? Integer.parseInt(a[8]) : 1));
        source.m_288197_(() -> Component.m_237113_("Replaced a slot at " + pos.m_123344_() + " with " + item), true);
        return 1;
    }

    /** {@code /summon <type> [X Y Z] [nbt]}: the entity, loaded from the NBT, added to the level. */
    private int summon(CommandSourceStack source, String args) {
        String[] a = args.split(" ", 5);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(a[0]));
        Entity e = type == null ? null : type.m_20615_(source.m_81372_());
        if (e == null) { source.m_81352_(Component.m_237113_("Unable to summon entity")); return 0; }
        Vec3 at = a.length >= 4 ? new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])) : source.m_81371_();
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        if (a.length == 5) {
            try { e.m_20258_(TagParser.m_129359_(a[4])); }
            catch (RuntimeException ex) { source.m_81352_(Component.m_237113_("Invalid NBT: " + ex.getMessage())); return 0; }
        }
        source.m_81372_().m_7967_(e);
        source.m_288197_(() -> Component.m_237113_("Summoned new " + e.m_7755_().getString()), true);
        return 1;
    }

    /** {@code /give <player> <item> [count]} */
    private int give(CommandSourceStack source, String[] a) {
        ServerPlayer p = server.m_6846_().m_11255_(a[0]);
        ResourceLocation id = a.length > 1 ? ResourceLocation.m_135820_(a[1]) : null;
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (p == null || item == null) { source.m_81352_(Component.m_237113_(p == null ? "No player was found" : "Unknown item")); return 0; }
        int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
        p.m_150109_().m_36054_(new ItemStack(item, count));
        source.m_288197_(() -> Component.m_237113_("Gave " + count + " [" + id + "] to " + p.getScoreboardName()), true);
        return 1;
    }

    /** {@code /tp [player] X Y Z} */
    private int teleport(CommandSourceStack source, String[] a) {
        Entity who = a.length == 4 ? server.m_6846_().m_11255_(a[0]) : source.m_81373_();
        if (who == null) { source.m_81352_(Component.m_237113_("No entity was found")); return 0; }
        int o = a.length - 3;
        who.m_7678_(Double.parseDouble(a[o]), Double.parseDouble(a[o + 1]), Double.parseDouble(a[o + 2]), 0, 0);
        source.m_288197_(() -> Component.m_237113_("Teleported " + who.m_7755_().getString() + " to " + a[o] + ", " + a[o + 1] + ", " + a[o + 2]), true);
        return 1;
    }

    /** {@code /team join <team> [member]} */
    private int joinTeam(CommandSourceStack source, String team, String member) {
        PlayerTeam t = server.m_129896_().m_83489_(team);
        if (t == null) { source.m_81352_(Component.m_237113_("Unknown team '" + team + "'")); return 0; }
        server.m_129896_().m_6546_(member, t);
        source.m_288197_(() -> Component.m_237113_("Added " + member + " to team " + team), true);
        return 1;
    }

    // ---- players ---------------------------------------------------------------------------------------

    private void join(String name, int permission) {
        if (server.m_6846_().m_11255_(name) != null) { out.println("[server] " + name + " is already here"); return; }
        ServerLevel level = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, name, permission);
        // Each join starts at this fixed point; the game places a new player at the world spawn
        // and a returning one where they left.
        p.m_7678_(0.5, 65, 0.5, 0, 0);
        p.m_20084_(UUIDUtil.m_235879_(name));
        Path file = playerFile(name);
        if (Files.exists(file)) {
            try {
                CompoundTag tag = TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8));
                p.m_20084_(tag.m_128342_("UUID"));
                p.getPersistentData().m_128391_(tag.m_128469_("ForgeData"));
                p.m_150109_().load(tag.m_128437_("Inventory", 10));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        server.m_6846_().m_11314_().add(p);
        level.m_7967_(p);
        List<PackResources> assets = List.of(new PathPackResources("mod_resources", classesRoot, true));
        Minecraft.setCurrent(new Minecraft(p, new ResourceManager(PackType.CLIENT_RESOURCES, assets)));
        if (current == null) current = p;
        out.println("[server] " + name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), p));
        Minecraft.setCurrent(Minecraft.clientOf(current));
    }

    private Path playerFile(String name) { return worldDir.resolve("playerdata").resolve(name + ".snbt"); }

    private void savePlayer(ServerPlayer p) throws IOException {
        // Only the UUID, ForgeData and inventory go into a readable SNBT file named after the
        // player; the game writes compressed NBT per UUID with position, health and the rest.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("UUID", p.m_20148_());
        tag.m_128365_("ForgeData", p.getPersistentData());
        tag.m_128365_("Inventory", p.m_150109_().save());
        Files.createDirectories(playerFile(p.getScoreboardName()).getParent());
        Files.writeString(playerFile(p.getScoreboardName()), tag.toString(), StandardCharsets.UTF_8);
    }

    private void stop() throws IOException {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            savePlayer(p);
        }
        server.m_129783_().m_8895_().save();
        server.markStopped();
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppedEvent(server));
        out.println("[server] Saved the world");
    }

    // ---- the lines -------------------------------------------------------------------------------------

    private void tick() {
        server.tickServer();
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p != current) clientTick(Minecraft.clientOf(p));
        clientTick(Minecraft.clientOf(current));   // last, so the client state the mod keeps in statics is the current player's
    }

    private void clientTick(Minecraft mc) {
        if (mc == null) return;
        mc.runTasks();
        mc.runAsCurrent(() -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        });
    }

    private void line(String line) throws IOException {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        Minecraft mc = Minecraft.clientOf(current);
        if (mc != null && !w[0].equals("as")) {   // the messages sent to the line's client come first, then a frame is drawn
            mc.runTasks();
            if (mc.f_91080_ != null) render(mc.f_91080_);
        }
        Screen screen = mc == null ? null : mc.f_91080_;
        switch (w[0]) {
            case "tick" -> { for (int i = Integer.parseInt(rest.strip()); i > 0; i--) tick(); }
            case "join" -> join(rest.strip(), 0);
            case "as" -> {
                String[] a = rest.split(" ", 2);
                ServerPlayer p = server.m_6846_().m_11255_(a[0]);
                if (p == null) { out.println("[server] No player " + a[0]); return; }
                ServerPlayer was = current;
                current = p;
                Minecraft.setCurrent(Minecraft.clientOf(p));
                try { line(a.length > 1 ? a[1] : ""); } finally { current = was; Minecraft.setCurrent(Minecraft.clientOf(was)); }
            }
            case "console" -> { command(server.m_129893_(), "console", rest); tick(); }
            case "screen" -> printScreen(screen);
            case "click" -> {
                String[] xy = rest.strip().split("\\s+");
                if (screen != null) screen.m_6375_(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
            }
            case "type" -> { if (screen != null) for (char c : rest.toCharArray()) screen.m_5534_(c, 0); }
            case "key" -> {
                if (screen == null && rest.strip().matches("[1-9]")) { current.m_150109_().f_35977_ = Integer.parseInt(rest.strip()) - 1; return; }
                int code = InputConstants.codeOf(rest.strip());
                if (screen != null) screen.m_7933_(code, 0, 0);
                else KeyMapping.click(code, false);
                clientTick(mc);
            }
            case "shot" -> shot(screen, Path.of(rest.strip()));
            case "use" -> { if (rest.isBlank()) use(); else useOn(rest.strip().split("\\s+")); }
            case "spawn" -> spawn(rest.strip().split("\\s+"));
            case "entities" -> entities(rest.strip());
            case "tickets" -> server.m_129783_().m_7726_().tickets().forEach(t -> out.println("[server] ticket " + t));
            case "interact" -> interact(rest.strip().split("\\s+"));
            case "sneak" -> { current.m_20260_(rest.strip().equals("on")); mc.f_91074_.m_20260_(current.m_6144_()); }
            case "outlines" -> outlines(mc);
            case "drag" -> {
                String[] a = rest.strip().split("\\s+");
                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(a[0]));
                if (screen == null || item == null || !mezz.jei.forge.JustEnoughItems.drop(screen, new ItemStack(item), Integer.parseInt(a[1]), Integer.parseInt(a[2])))
                    out.println("[screen] Nothing takes " + a[0] + " at " + a[1] + "," + a[2]);
            }
            default -> {
                if (!line.startsWith("/")) { out.println("[server] Unknown line: " + line); return; }
                command(current.m_20203_(), current.getScoreboardName(), line.substring(1));
                tick();
            }
        }
    }

    private void command(CommandSourceStack source, String name, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            server.m_129892_().m_82094_().execute(command, source);
        } catch (CommandSyntaxException e) {
            out.println("[" + name + "] " + e.getMessage());
        }
    }

    /** Right-click with the held item: the client's event first, then the item's use on the server. */
    private void use() {
        Minecraft mc = Minecraft.clientOf(current);
        mc.f_91074_.m_20260_(current.m_6144_());
        mc.f_91074_.m_150109_().items[current.m_150109_().f_35977_] = current.m_21205_();
        PlayerInteractEvent.RightClickItem client = new PlayerInteractEvent.RightClickItem(mc.f_91074_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(client)) return;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(current, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        ItemStack held = current.m_21205_();
        if (!held.m_41619_()) held.m_41720_().m_7203_(server.m_129783_(), current, InteractionHand.MAIN_HAND);
    }

    /** Right-click on the block at X Y Z: Forge's event, then the block's own use; prints the block's state after. */
    private void useOn(String[] xyz) {
        BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        ServerLevel level = server.m_129783_();
        // Forge's onItemUseFirst is not called, and sneaking with an item in hand does not skip
        // the block's use as it does in the game.
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(current, InteractionHand.MAIN_HAND, pos))
                && level.m_8055_(pos).m_60734_().m_6227_(level.m_8055_(pos), level, pos, current, InteractionHand.MAIN_HAND) == InteractionResult.PASS
                && !current.m_21205_().m_41619_()) {
            current.m_21205_().m_41720_().m_6225_(new net.minecraft.world.item.context.UseOnContext(level, current, InteractionHand.MAIN_HAND, pos, net.minecraft.core.Direction.UP));
        }
        out.println("[server] " + level.m_8055_(pos) + " at " + pos.m_123344_());
    }

    /** {@code spawn <type> X Y Z}: a natural spawn, asked of Forge's position check and finalize events, added unless refused. */
    private void spawn(String[] a) {
        ServerLevel level = server.m_129783_();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(a[0]));
        if (!((type == null ? null : type.m_20615_(level)) instanceof net.minecraft.world.entity.Mob mob)) { out.println("[server] Cannot spawn " + a[0]); return; }
        double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]), z = Double.parseDouble(a[3]);
        mob.m_7678_(x, y, z, 0, 0);
        var check = new net.minecraftforge.event.entity.living.MobSpawnEvent.PositionCheck(mob, level, x, y, z);
        MinecraftForge.EVENT_BUS.post(check);
        var finalize = new net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn(mob, level, x, y, z);
        if (check.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY
                || MinecraftForge.EVENT_BUS.post(finalize) || finalize.isSpawnCancelled()) {
            out.println("[server] Spawn of " + a[0] + " at " + mob.m_20183_().m_123344_() + " refused");
            return;
        }
        level.m_7967_(mob);
        out.println("[server] Spawned " + a[0] + " at " + mob.m_20183_().m_123344_());
    }

    /** {@code entities [type]}: each entity (of that type) with its position, and a villager's age and inventory. */
    private void entities(String type) {
        for (Entity e : server.m_129783_().entities()) {
            String id = String.valueOf(e.m_6095_());
            if (e instanceof ServerPlayer || !type.isEmpty() && !id.equals(ResourceLocation.m_135820_(type).toString())) continue;
            String more = e instanceof net.minecraft.world.entity.npc.Villager v
                    ? " age " + v.m_146764_() + " inventory " + v.m_35311_().stacks() : "";
            if (e instanceof net.minecraft.world.entity.LivingEntity l) more += " health " + l.m_21223_();
            if (e.m_5647_() != null) more += " team " + e.m_5647_().m_5758_();
            if (e.m_142038_()) more += " glowing";
            if (!e.getPersistentData().m_128456_()) more += " tags " + e.getPersistentData();
            out.println("[server] " + id + " at " + e.m_20183_().m_123344_() + more);
        }
    }

    /** Right-click on the entity standing at that block: Forge's event, then the entity's own interaction. */
    private void interact(String[] xyz) {
        BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        Entity target = null;
        for (Entity e : server.m_129783_().entities())
            if (e != current && e.m_20183_().equals(pos)) { target = e; break; }
        if (target == null) { out.println("[server] Nobody at " + pos.m_123344_()); return; }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(current, InteractionHand.MAIN_HAND, target))) return;
        // The entity's result is dropped; the game, on PASS, goes on to the held item's own
        // interaction with a living target.
        target.m_6096_(current, InteractionHand.MAIN_HAND);
    }

    /** Each glowing entity the player's client sees, with the colour its outline is drawn in. */
    private void outlines(Minecraft mc) {
        mc.runAsCurrent(() -> {
            for (Entity e : server.m_129783_().entities())
                if (e.m_142038_()) out.println("[outline] " + e.m_7755_().getString() + " " + String.format("%06X", e.m_19876_() & 0xFFFFFF));
        });
    }

    private GuiGraphics render(Screen screen) {
        GuiGraphics g = new GuiGraphics(screen.f_96543_, screen.f_96544_);
        screen.m_88315_(g, -1, -1, 0F);
        return g;
    }

    private void printScreen(Screen screen) {
        if (screen == null) { out.println("[screen] none"); return; }
        GuiGraphics g = render(screen);
        out.println("[screen] " + screen.getClass().getSimpleName());
        for (AbstractWidget b : screen.widgets())
            out.println("[screen] widget \"" + b.m_6035_().getString() + "\" at " + b.m_252754_() + "," + b.m_252907_()
                    + " size " + b.m_5711_() + "x" + b.m_93694_() + (b.f_93623_ ? "" : " inactive") + (b.f_93624_ ? "" : " hidden"));
        for (String s : g.drawnText()) out.println("[screen] text " + s);
    }

    private void shot(Screen screen, Path file) throws IOException {
        if (screen == null) { out.println("[screen] none"); return; }
        ImageIO.write(render(screen).image(), "png", file.toFile());
        out.println("[screen] saved " + file);
    }
}
