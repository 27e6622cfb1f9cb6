package com.dalnevel.android.tracking.util;

public final class ObjectUtils {
    /**
     * Checks that the specified object reference is not {@code null}.
     *
     * @param <T> the type of the reference
     * @param obj the object reference to check for nullity
     * @param message the message of the exception
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj,Object message) {
        // A null message becomes the text "null" through String.valueOf, so the exception message
        // is never null.
        if (obj == null)
            throw new NullPointerException(String.valueOf(message));
        return obj;
    }
}
