// Stand-in for Forge's EventPriority: listener order, highest first.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
