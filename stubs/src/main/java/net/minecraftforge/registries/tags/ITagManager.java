// Stand-in for Forge's ITagManager: a registry's tags, looked up forwards and in reverse.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.IForgeRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The tags of one registry that the game knows. */
public class ITagManager<V> {
    private final IForgeRegistry<V> registry;
    private final List<TagKey<V>> known = new ArrayList<>();

    public ITagManager(IForgeRegistry<V> registry) { this.registry = registry; }

    /** Makes a tag known to reverse lookups. */
    public void add(TagKey<V> key) { known.add(key); }

    public ITag<V> getTag(TagKey<V> key) { return v -> key.contains(registry.getKey(v)); }

    /** Every known tag holding {@code value}; empty when the value is not registered. */
    public Optional<IReverseTag<V>> getReverseTag(V value) {
        if (registry.getKey(value) == null) return Optional.empty();
        List<TagKey<V>> in = new ArrayList<>();
        for (TagKey<V> k : known) if (k.contains(registry.getKey(value))) in.add(k);
        return Optional.of(in::stream);
    }
}
