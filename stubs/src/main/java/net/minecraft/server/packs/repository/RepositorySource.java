// Stand-in for Minecraft 1.20.1's RepositorySource: offers packs to the pack repository.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** A source of packs. */
@FunctionalInterface
public interface RepositorySource {
    /** loadPacks */
    void m_7686_(Consumer<Pack> consumer);
}
