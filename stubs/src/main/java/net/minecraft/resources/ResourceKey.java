// Stand-in for Minecraft 1.20.1's ResourceKey: a registry entry's id.
package net.minecraft.resources;

/** The key of a registry entry, such as a dimension. */
public final class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) { this.location = location; }

    /** create(registry, location); the stand-in keeps only the location. */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<?> registry, ResourceLocation location) { return new ResourceKey<>(location); }

    /** location */
    public ResourceLocation m_135782_() { return location; }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.location.equals(location); }
    @Override public int hashCode() { return location.hashCode(); }
}
