// Stand-in for Minecraft 1.20.1's SimpleJsonResourceReloadListener: reads data/<ns>/<dir>/*.json into a map.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import java.io.IOException;
import java.io.Reader;
import java.util.*;

/** Parses every JSON file of a folder; a file that fails to parse is logged and left out. */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) { this.gson = gson; this.directory = directory; }

    @Override
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = e.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(e.getKey().m_135827_(), path.substring(directory.length() + 1, path.length() - 5));
            try (Reader r = e.getValue().m_215508_()) {
                out.put(id, gson.fromJson(r, JsonElement.class));
            } catch (IOException | JsonParseException | IllegalArgumentException ex) {
                LogUtils.getLogger().error("Couldn't parse data file {} from {}: {}", id, e.getKey(), ex.toString());
            }
        }
        return out;
    }
}
