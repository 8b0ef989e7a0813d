// Stand-in for Minecraft 1.20.1's ProfilerFiller: the stand-in profiles nothing.
package net.minecraft.util.profiling;

/** A profiler; nothing is recorded. */
public interface ProfilerFiller {}
