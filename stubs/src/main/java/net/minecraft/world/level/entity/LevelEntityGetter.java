// Stand-in for Minecraft 1.20.1's LevelEntityGetter: the entities a level holds.
package net.minecraft.world.level.entity;

/** Read access to a level's entities. */
public interface LevelEntityGetter<T> {
    /** getAll */
    Iterable<T> m_142273_();
}
