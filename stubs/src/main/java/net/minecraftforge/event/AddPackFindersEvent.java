// Stand-in for Forge's AddPackFindersEvent: mods offer extra packs of one pack type.
package net.minecraftforge.event;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.eventbus.api.Event;

import java.util.function.Consumer;

/** Posted on the mod bus for each pack type. */
public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(PackType packType, Consumer<RepositorySource> sources) { this.packType = packType; this.sources = sources; }

    public PackType getPackType() { return packType; }
    public void addRepositorySource(RepositorySource source) { sources.accept(source); }
}
