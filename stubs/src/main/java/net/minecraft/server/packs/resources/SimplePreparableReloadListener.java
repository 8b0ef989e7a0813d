// Stand-in for Minecraft 1.20.1's SimplePreparableReloadListener: prepare, then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener in two steps. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    /** prepare */
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public final void reload(ResourceManager manager) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        m_5787_(m_5944_(manager, profiler), manager, profiler);
    }
}
