package com.example.villagerecruits.datapack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The pack the in-game editors write to: a real datapack at {@code <world>/datapacks/vr_ingame},
 * with its files under the {@code vr_ingame} namespace. It can be zipped and shared like any other.
 *
 * <p>This holds the mechanics every editor shares: the id grammar, where a folder of the pack
 * lives, writing and reading JSON, and making the server re-read its packs.
 */
public final class InGameWorldPack {

    /** The pack folder inside the world's datapacks folder, and the namespace of its files. */
    private static final String NAME = "vr_ingame";

    /**
     * An id is at most 32 characters, counted after trimming.
     */
    private static final int MAX_ID = 32;
    /**
     * This is written only into a new pack.mcmeta; an existing one is never rewritten.
     */
    private static final int PACK_FORMAT = 15;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private InGameWorldPack() {}

    // ---------------------------------------------------------------- ids

    /**
     * The id typed by a player, trimmed and lower-cased, or {@code null} when it is empty, longer
     * than 32 or has a character other than {@code a-z 0-9 _ -}.
     */
    public static String sanitize(String raw) {
        if (raw == null) return null;
        // Locale.ROOT keeps lower-casing the same on every server locale; under Turkish rules, for
        // example, "I" would not become "i".
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty() || s.length() > MAX_ID) return null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII letters, digits, '_' and '-' pass. With no '/', '.' or ':', an id cannot
            // leave its folder or break a resource path.
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-')) return null;
        }
        return s;
    }

    // ---------------------------------------------------------------- paths

    private static Path packDir(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78180_).resolve(NAME);
    }

    /** {@code <world>/datapacks/vr_ingame/data/vr_ingame/<dir>}. */
    public static Path dataDir(MinecraftServer server, String dir) {
        return packDir(server).resolve("data").resolve(NAME).resolve(dir);
    }

    /** Where a file of the pack lives, relative to the world's datapacks folder - for a chat message. */
    public static String displayPath(String dir, String id, String ext) {
        // Always uses '/', since this path is only shown in chat, never opened.
        return NAME + "/data/" + NAME + "/" + dir + "/" + id + ext;
    }

    // ---------------------------------------------------------------- files

    /** Writes the pack's {@code pack.mcmeta} when it has none, so the game takes the folder as a pack. */
    public static void ensurePackMeta(MinecraftServer server) throws IOException {
        Path meta = packDir(server).resolve("pack.mcmeta");
        // An existing pack.mcmeta, even one a player edited, is kept as it is.
        if (Files.exists(meta)) return;
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", PACK_FORMAT);
        pack.addProperty("description", "Village Recruits: made in game");
        JsonObject root = new JsonObject();
        root.add("pack", pack);
        writeJson(meta, root);
    }

    public static void writeJson(Path file, JsonObject json) throws IOException {
        // Missing folders are created; an existing file is overwritten.
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(json));
    }

    /** The JSON object in {@code raw}, or {@code null} when it is not valid JSON or not an object. */
    public static JsonObject parseJson(String raw) {
        try {
            JsonElement el = JsonParser.parseString(raw);
            // Valid JSON that is not an object, such as 5 or [1], also gives null.
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- reload

    /** Makes the server re-read the data packs in force, this one included. */
    public static void reload(MinecraftServer server) {
        PackRepository repo = server.m_129891_();
        // The pack folders are scanned again first, so a vr_ingame folder made just now is known.
        repo.m_10506_();
        Collection<String> ids = new ArrayList<>(repo.m_10523_());
        // Packs in the world's datapacks folder are listed under "file/" plus the folder name.
        String id = "file/" + NAME;
        // The pack is added only when it is not already in force and the scan found it. Otherwise
        // the packs in force are simply reloaded.
        if (!ids.contains(id) && repo.m_10514_().contains(id)) ids.add(id);
        server.m_129861_(ids);
    }
}
