// Stand-in for Minecraft 1.20.1's MemoryModuleType: a kind of brain memory.
package net.minecraft.world.entity.ai.memory;

/** A memory kind. */
public class MemoryModuleType<U> {
    /** HOME (a GlobalPos in the game; any value here) */
    public static final MemoryModuleType<Object> f_26359_ = new MemoryModuleType<>();
}
