// Stand-in for Minecraft 1.20.1's DimensionDataStorage: SavedData by name, as SNBT files in <world>/data.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;
import java.util.function.Supplier;

/** Loads each SavedData on first access from {@code <name>.snbt} and writes the dirty ones on save. */
public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    /** computeIfAbsent(load, create, name) */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            Path f = dir.resolve(name + ".snbt");
            try {
                // Unlike the game, which reads compressed NBT from a .dat file and passes its data
                // compound to load, this reads SNBT text and passes the whole parsed tag.
                d = Files.exists(f) ? load.apply(TagParser.m_129359_(Files.readString(f, StandardCharsets.UTF_8))) : create.get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(name, d);
        }
        return (T) d;
    }

    /** Writes every dirty entry. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            try {
                Files.createDirectories(dir);
                // Writes the bare saved tag as SNBT, without the data wrapper and data version the
                // game adds.
                Files.writeString(dir.resolve(e.getKey() + ".snbt"), e.getValue().m_7176_(new CompoundTag()).toString(), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().m_77760_(false);
        }
    }
}
