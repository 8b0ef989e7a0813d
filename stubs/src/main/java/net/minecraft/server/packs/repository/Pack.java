// Stand-in for Minecraft 1.20.1's Pack: a pack offered to the repository, with its metadata read.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import java.nio.file.Files;

/** An available pack. */
public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final Position position;
    private final PackSource source;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, Position position, PackSource source) {
        this.id = id; this.title = title; this.required = required; this.resources = resources; this.position = position; this.source = source;
    }

    /** readMetaAndCreate: null when the pack has no pack.mcmeta. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
                                 PackType type, Position position, PackSource source) {
        PackResources r = resources.m_247679_(id);
        if (r == null || !Files.isRegularFile(r.root().resolve("pack.mcmeta"))) return null;
        return new Pack(id, title, required, resources, position, source);
    }

    /** getId / getTitle / open / isRequired / getDefaultPosition / getPackSource */
    public String m_10446_() { return id; }
    public PackResources m_10445_() { return resources.m_247679_(id); }
    public boolean m_10449_() { return required; }
    public PackSource m_10453_() { return source; }

    /** Opens a pack's files. */
    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }

    /** Where a new pack goes in the list. */
    public enum Position { TOP, BOTTOM }
}
