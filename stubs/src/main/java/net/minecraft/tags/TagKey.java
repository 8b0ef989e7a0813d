// Stand-in for Minecraft 1.20.1's TagKey: a named tag of some registry's entries.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Predicate;

/** A tag; the stand-in decides membership by the entry's id, as the vanilla tag files list them. */
public final class TagKey<T> {
    private final ResourceLocation location;
    private final Predicate<String> members;

    public TagKey(ResourceLocation location, Predicate<String> members) {
        this.location = location;
        this.members = members;
    }

    /** location */
    public ResourceLocation f_203868_() { return location; }

    /** Whether the entry with this id path belongs to the tag. */
    public boolean contains(ResourceLocation id) { return id != null && members.test(id.m_135815_()); }

    @Override public String toString() { return "TagKey[" + location + "]"; }
}
