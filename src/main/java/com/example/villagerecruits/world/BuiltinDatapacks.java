package com.example.villagerecruits.world;

import java.nio.file.Path;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Registers the mod's built-in data packs so they show up in the pack selection screens
 * without having to be copied into a world by hand. Each lives under {@code datapacks/<folder>/}
 * inside the mod file and is injected as a {@link PackType#SERVER_DATA} repository source via
 * Forge's {@link AddPackFindersEvent}.
 *
 * The four are split two ways:
 * <ul>
 *   <li>{@code replace_villages} and {@code no_natural_villages} are <i>opt-in</i>: they appear
 *       in the pack list but are not added automatically.</li>
 *   <li>{@code sky_villages} and {@code modern_mayhem_recipes} are <i>auto-enabled</i>: they
 *       are added automatically and can be turned off in the pack menu.</li>
 * </ul>
 */
public final class BuiltinDatapacks {
    private BuiltinDatapacks() {}

    /** Opt-in: shows in the pack menu but starts disabled. */
    private static final PackSource OPT_IN = PackSource.m_247176_(UnaryOperator.identity(), false);
    /** Auto-enabled: shows in the pack menu and starts ON. */
    private static final PackSource AUTO_ON = PackSource.m_247176_(UnaryOperator.identity(), true);

    /**
     * The event fires once per pack type. The two shared sources differ only in their boolean
     * flag, which is the whole difference between opt-in and auto-enabled packs here.
     */
    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only the SERVER_DATA pass registers anything, so these folders are never offered under
        // any other pack type.
        if (event.getPackType() != PackType.SERVER_DATA) return;
        // This id must match the "village_recruits" prefix given to every pack id in register.
        IModFile modFile = ModList.get().getModFileById("village_recruits").getFile();

        // Opt-in: sit in the pack menu disabled and only take effect if the player ticks them on.
        register(event, modFile, "datapacks/vr_replace_villages", "replace_villages", "VR: Replace All Villages", OPT_IN);
        register(event, modFile, "datapacks/vr_no_natural_villages", "no_natural_villages", "VR: No Natural Villages", OPT_IN);

        // Auto-enabled: start ON; disable any of them in the pack menu to remove.
        register(event, modFile, "datapacks/vr_sky_villages", "sky_villages", "VR: Sky Villages", AUTO_ON);
        register(event, modFile, "datapacks/vr_modern_mayhem_recipes", "modern_mayhem_recipes", "VR: Modern Mayhem Recipes", AUTO_ON);
    }

    /**
     * The path is relative to the mod file root. The id gets the mod id prefix so it cannot clash
     * with other mods' packs. Either early return skips just this pack, so one absent or
     * unreadable pack never stops the others.
     */
    private static void register(AddPackFindersEvent event, IModFile modFile, String path,
                                 String id, String title, PackSource source) {
        Path root = modFile.findResource(path);
        if (root == null) return;   // pack not bundled — skip silently
        Pack pack = Pack.m_245429_("village_recruits:" + id, Component.m_237113_(title), false,
                s -> new PathPackResources(s, root, true), PackType.SERVER_DATA, Pack.Position.TOP, source);
        if (pack == null) return;   // pack metadata could not be read
        // Each pack gets its own repository source that offers exactly that one pack.
        event.addRepositorySource(consumer -> consumer.accept(pack));
    }
}
