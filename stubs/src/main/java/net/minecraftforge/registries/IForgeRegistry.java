// Stand-in for Forge's IForgeRegistry: ids to values and back.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.*;

/** A registry of one kind of game object, kept in registration order. */
public class IForgeRegistry<V> implements Iterable<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }

    /**
     * A missing id gives null here, where Forge's registries that have a default give their
     * default value.
     */
    public V getValue(ResourceLocation id) { return byId.get(id); }
    public ResourceLocation getKey(V value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    private final net.minecraftforge.registries.tags.ITagManager<V> tags = new net.minecraftforge.registries.tags.ITagManager<>(this);

    /** tags */
    public net.minecraftforge.registries.tags.ITagManager<V> tags() { return tags; }

    @Override public Iterator<V> iterator() { return getValues().iterator(); }
}
