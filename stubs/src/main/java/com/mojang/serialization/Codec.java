// Stand-in for Mojang DataFixerUpper's Codec: encodes values of one type.
package com.mojang.serialization;

/** A codec; the stand-in encodes to JSON only. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
