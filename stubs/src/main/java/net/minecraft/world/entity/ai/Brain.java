// Stand-in for Minecraft 1.20.1's Brain: an entity's memories (no behaviours run here).
package net.minecraft.world.entity.ai;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** Memories by type. */
public class Brain<E> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    /** getMemory */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }

    /** setMemory */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) { if (value == null) memories.remove(type); else memories.put(type, value); }
}
