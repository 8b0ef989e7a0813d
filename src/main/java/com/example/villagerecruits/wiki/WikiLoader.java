/*
 * Turns JSON files from datapacks into wiki pages and holds them until they are pushed into
 * WikiRegistry. On each data reload the reload hook hands the parsed files to apply, which empties
 * LOADED and refills it through parse and block; a file that throws is logged and dropped without
 * stopping the rest. applyLoaded must run after a reload for the new pages to reach the registry,
 * and because LOADED is static the same pages can be pushed again later.
 */
package com.example.villagerecruits.wiki;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Reads wiki pages from datapacks at {@code data/<ns>/vr_wiki/*.json}.
 *
 * <p>Pages without a title are skipped, as is any file that fails to parse. An empty set is normal.
 */
public class WikiLoader extends SimpleJsonResourceReloadListener
{
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Pages the datapacks contributed on the most recent data reload. */
    private static final Map<String, WikiEntry> LOADED = new LinkedHashMap<>();

    public WikiLoader()
    {
        super(GSON, "vr_wiki");
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager mgr, ProfilerFiller profiler)
    {
        // Clearing first means pages removed from the datapacks also leave LOADED; only the newest
        // reload's pages are kept.
        LOADED.clear();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet())
        {
            try
            {
                WikiEntry entry = parse(e.getKey(), e.getValue());
                if (entry != null) LOADED.put(entry.id, entry);
            }
            catch (Throwable t)
            {
                LOGGER.warn("[wiki] skipping {}: {}", e.getKey(), t.toString());
            }
        }
        if (!LOADED.isEmpty()) LOGGER.info("[wiki] loaded {} datapack page(s)", LOADED.size());
    }

    /** Adds the datapack pages to the registry, replacing pages with the same id. */
    public static void applyLoaded()
    {
        // Registry entries with other ids stay in place, so pages from earlier sources remain next
        // to the datapack ones.
        for (WikiEntry e : LOADED.values()) WikiRegistry.put(e);
    }

    private static WikiEntry parse(ResourceLocation id, JsonElement el)
    {
        if (el == null || !el.isJsonObject()) return null;
        JsonObject o = el.getAsJsonObject();
        String title = str(o, "title", "");
        if (title.isEmpty()) return null;
        String cat = str(o, "category", WikiCategory.ADDON);
        // Only basics, addon and mods are accepted from JSON; any other value, changes included,
        // becomes addon.
        if (!WikiCategory.ADDON.equals(cat) && !WikiCategory.MODS.equals(cat)
                && !WikiCategory.BASICS.equals(cat)) cat = WikiCategory.ADDON;

        List<WikiTab> tabs = new ArrayList<>();
        if (o.has("tabs") && o.get("tabs").isJsonArray())
        {
            for (JsonElement te : o.getAsJsonArray("tabs"))
            {
                if (te == null || !te.isJsonObject()) continue;
                JsonObject to = te.getAsJsonObject();
                List<WikiBlock> blocks = new ArrayList<>();
                if (to.has("blocks") && to.get("blocks").isJsonArray())
                {
                    for (JsonElement be : to.getAsJsonArray("blocks"))
                    {
                        WikiBlock b = block(be);
                        if (b != null) blocks.add(b);
                    }
                }
                // A tab object with no blocks array still becomes a tab, just an empty one.
                tabs.add(new WikiTab(str(to, "title", ""), blocks));
            }
        }
        // A missing order, or one that getAsInt rejects and the catch swallows, leaves 100.
        int order = 100;
        try { if (o.has("order")) order = o.get("order").getAsInt(); } catch (Throwable ignored) {}
        // The page id is the file's resource location, so two pages only share an id when they
        // come from the same namespace and path.
        return new WikiEntry(id.toString(), cat, title, str(o, "requiredMod", ""),
                str(o, "summary", ""), order, tabs);
    }

    private static WikiBlock block(JsonElement el)
    {
        if (el == null || !el.isJsonObject()) return null;
        JsonObject o = el.getAsJsonObject();
        // The type is matched case-insensitively, so "Image" works; a missing or unknown type
        // yields a text block built from the text field.
        String type = str(o, "type", "text").toLowerCase(Locale.ROOT);
        String text = str(o, "text", "");
        String src = str(o, "src", "");
        // These default to 0 when missing or unreadable; they are read for every block but only
        // image and animation blocks keep them.
        int w = intOf(o, "width"), h = intOf(o, "height"), ms = intOf(o, "frameMs");
        switch (type)
        {
            case "heading":   return WikiBlock.heading(text);
            case "spacer":    return WikiBlock.spacer();
            case "link":      return WikiBlock.link(text, src);
            case "image":     return WikiBlock.image(src, w, h);
            case "animation": return WikiBlock.animation(src, w, h, ms);
            default:          return WikiBlock.text(text);
        }
    }

    private static String str(JsonObject o, String k, String fallback)
    {
        // Only primitive values are read, so a number comes back as its string form while an
        // object or array gives the fallback.
        try { return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : fallback; }
        catch (Throwable t) { return fallback; }
    }
    private static int intOf(JsonObject o, String k)
    {
        try { return o.has(k) ? o.get(k).getAsInt() : 0; } catch (Throwable t) { return 0; }
    }

    /**
     * The hook the reload listener base calls; it only forwards to apply.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler)
    {
        apply(files, manager, filler);
    }
}
