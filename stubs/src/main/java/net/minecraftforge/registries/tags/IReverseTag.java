// Stand-in for Forge's IReverseTag: the tags one registry value is in.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

import java.util.stream.Stream;

/** The tags holding one value. */
public interface IReverseTag<V> {
    Stream<TagKey<V>> getTagKeys();
}
