// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DataResult, written for RAD Companion from its calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** The outcome of decoding or encoding: a value, or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    /** The same result with its error message changed. */
    public DataResult<R> mapError(java.util.function.UnaryOperator<String> fn) {
        return error == null ? this : error(fn.apply(error));
    }

    /** The value, or empty on error. */
    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error message, or empty on success. */
    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> fn) {
        return error == null ? success(fn.apply(value)) : error(error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> fn) {
        return error == null ? fn.apply(value) : error(error);
    }

    /** The value; on error, reports the message to onError and gives empty. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return result();
    }

    /** The value, or throws the exception made from the message. */
    public <E extends Exception> R getOrThrow(Function<String, E> toException) throws E {
        if (error != null) throw toException.apply(error);
        return value;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + error + "]";
    }
}
