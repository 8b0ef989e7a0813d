// Stand-in for Minecraft 1.20.1's ResourceManager: the files of the enabled packs, later packs on top.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Looks files up across packs, bottom to top; a file in a higher pack replaces the same one below. */
public class ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public ResourceManager(PackType type, List<PackResources> packs) { this.type = type; this.packs = List.copyOf(packs); }

    public List<PackResources> packs() { return packs; }

    /** getResource */
    public Optional<Resource> m_213713_(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path f = packs.get(i).root().resolve(type.m_10305_()).resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(f)) return Optional.of(new Resource(packs.get(i).m_8017_(), f));
        }
        return Optional.empty();
    }

    /** listResources(folder, filter): every file under data/<ns>/<folder>/ whose id passes. */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (PackResources pack : packs) {
            Path base = pack.root().resolve(type.m_10305_());
            if (!Files.isDirectory(base)) continue;
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(base)) {
                for (Path ns : namespaces) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String path = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.m_135820_(ns.getFileName() + ":" + path);
                            if (id != null && filter.test(id)) out.put(id, new Resource(pack.m_8017_(), f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
