package com.example.villagerecruits.technology.datapack;

import com.example.villagerecruits.datapack.InGameWorldPack;
import com.example.villagerecruits.technology.Technology;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Where in-game technology JSON lives.
 *
 * <p>The base read, sanitize, write and reload mechanics live in {@link InGameWorldPack}; this class
 * binds them to the technology directory and adds the technology id grammar.
 *
 * <p>The id grammar has one extra rule: no dashes. Techs are reached by a command
 * ({@code /vrtech}), and a dashed id could not be typed there.
 */
public final class InGameTechPack {

    private static final Logger LOGGER = LogUtils.getLogger();

    private InGameTechPack() {}

    public static final String DIR = "vr_techs";

    /** The namespace of the in-game overlay pack. */
    public static final String NAMESPACE = "vr_ingame";

    public static Path techsDir(MinecraftServer server) {
        return InGameWorldPack.dataDir(server, DIR);
    }

    /** Where a tech's JSON lives, relative to the world's datapacks folder - for a chat message. */
    public static String displayPath(String id) {
        return InGameWorldPack.displayPath(DIR, id, ".json");
    }

    /**
     * A usable tech key from a free-typed name, or {@code null} when it is invalid, contains a dash
     * or names a built-in technology.
     */
    public static String sanitize(String raw) {
        String s = InGameWorldPack.sanitize(raw);
        if (s == null) return null;
        // The base only knows the generic id grammar; the tech grammar also bans dashes, and a
        // built-in key cannot be redefined.
        if (s.indexOf('-') >= 0) return null;
        return Technology.isBuiltIn(s) ? null : s;
    }

    /** Names why {@link #sanitize(String)} would refuse {@code raw}, for the message shown to the player. */
    public static String refusal(String raw) {
        // The checks run in a fixed order, and that order decides the message: empty, then
        // built-in, then grammar. A null result must stay in step with sanitize accepting the id.
        String s = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return "Give it an id.";
        if (Technology.isBuiltIn(s)) return "'" + s + "' is a built-in technology and cannot be redefined.";
        if (InGameWorldPack.sanitize(s) != null && s.indexOf('-') < 0) return null;
        return "Use lowercase letters, numbers and _ (max 32). No dashes: the id has to be typeable at /vrtech.";
    }

    /** id -> last saved JSON, sorted by file name. */
    public static Map<String, String> listDrafts(MinecraftServer server) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        Path dir = techsDir(server);
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            // All paths share one directory, so sorting them sorts by file name. The LinkedHashMap
            // keeps that order for the caller.
            files.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().forEach(p -> {
                String name = p.getFileName().toString();
                String id = name.substring(0, name.length() - ".json".length());
                // Files whose names fail the tech grammar (dashed or built-in names) are left out
                // of the listing without a warning.
                if (sanitize(id) == null) return;
                try {
                    out.put(id, Files.readString(p));
                } catch (IOException e) {
                    // One unreadable file is logged and skipped; the rest are still listed.
                    LOGGER.warn("[village_recruits] cannot read in-game tech '{}': {}", id, e.getMessage());
                }
            });
        } catch (IOException e) {
            LOGGER.warn("[village_recruits] cannot list in-game techs: {}", e.getMessage());
        }
        return out;
    }

    /**
     * Write one tech and re-read the pack.
     *
     * @return the warnings from parsing it
     */
    public static List<String> save(MinecraftServer server, String id, JsonObject json) throws IOException {
        List<String> warnings = new ArrayList<>();
        TechDefinition.parse(id, json, warnings);   // refuse to save something we cannot read back
        // Reached only when parse returned. Warnings never block a save, only an exception from
        // parse does.
        InGameWorldPack.ensurePackMeta(server);
        InGameWorldPack.writeJson(techsDir(server).resolve(id + ".json"), json);
        reload(server);
        return warnings;
    }

    /** Returns whether a file was removed; the pack is only re-read when one was. */
    public static boolean delete(MinecraftServer server, String id) throws IOException {
        Path file = techsDir(server).resolve(id + ".json");
        // A missing file returns false without a reload, so deleting an unknown id changes
        // nothing.
        if (!Files.deleteIfExists(file)) return false;
        reload(server);
        return true;
    }

    /** Re-read the pack through the shared in-game pack reload. */
    public static void reload(MinecraftServer server) {
        InGameWorldPack.reload(server);
    }

    public static JsonObject parseJson(String raw) {
        return InGameWorldPack.parseJson(raw);
    }
}
