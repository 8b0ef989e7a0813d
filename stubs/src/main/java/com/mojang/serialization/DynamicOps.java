// Stand-in for Mojang DataFixerUpper's DynamicOps: a serialized format.
package com.mojang.serialization;

/** A format values are encoded to. */
public interface DynamicOps<T> {}
