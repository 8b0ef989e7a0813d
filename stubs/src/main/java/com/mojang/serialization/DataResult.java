// Stand-in for Mojang DataFixerUpper's DataResult: a result or an error.
package com.mojang.serialization;

import java.util.Optional;

/** The outcome of an encode. */
public final class DataResult<R> {
    private final R value;

    private DataResult(R value) { this.value = value; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value); }
    /**
     * The error carries no message in this stub, unlike DataFixerUpper's error, which takes one.
     */
    public static <R> DataResult<R> error() { return new DataResult<>(null); }

    public Optional<R> result() { return Optional.ofNullable(value); }
}
