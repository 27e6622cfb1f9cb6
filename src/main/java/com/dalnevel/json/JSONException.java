package com.dalnevel.json;

/**
 * Unchecked, so methods that throw it need no throws clause.
 */
public class JSONException extends RuntimeException {
    private static final long serialVersionUID = 0;

    /**
     * Constructs a JSONException with an explanatory message.
     *
     * @param message Detail about the reason for the exception.
     */
    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONException(Throwable cause) {
        // A null cause throws NullPointerException. A cause without a message gives a null
        // message.
        super(cause.getMessage(), cause);
    }
}
