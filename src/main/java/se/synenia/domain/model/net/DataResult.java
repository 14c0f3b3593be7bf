/*
 * Carries the outcome of a call in two final fields: success sets only data and failure sets only
 * error. Success is judged by error alone, so success(null) still reports success. Both fields are
 * public and also have getters.
 */
package se.synenia.domain.model.net;

import java.util.Objects;

/**
 * Holds either the data of a successful call or the error of a failed one.
 */
public class DataResult<T> {

    public final T data;
    public final Throwable error;

    private DataResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <T> DataResult<T> failure(Throwable error) {
        return new DataResult<>(null, error);
    }

    public static <T> DataResult<T> success(T data) {
        return new DataResult<>(data, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataResult<?> that = (DataResult<?>) o;
        // Two results are equal when both data and error match by Objects.equals, which uses the
        // equality of the wrapped data and throwable.
        return !(!Objects.equals(data, that.data) || !Objects.equals(error, that.error));
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public int hashCode() {
        return Objects.hash(data, error);
    }

    public boolean indicatesSuccess() {
        return error == null;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "data=" + data +
                ", error=" + error +
                '}';
    }
}
