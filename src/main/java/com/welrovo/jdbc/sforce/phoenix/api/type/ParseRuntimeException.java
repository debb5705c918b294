package com.welrovo.jdbc.sforce.phoenix.api.type;

/** An error while reading a value from a stream. */
public class ParseRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * The message is copied from the cause; a null cause throws NullPointerException.
     */
    public ParseRuntimeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
