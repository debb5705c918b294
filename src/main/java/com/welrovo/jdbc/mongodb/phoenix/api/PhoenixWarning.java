package com.welrovo.jdbc.mongodb.phoenix.api;

/**
 * A warning raised by the driver framework; kept on the session rather than thrown.
 */
public class PhoenixWarning extends ConversionException {

    private static final long serialVersionUID = 1L;

    public PhoenixWarning(String message, String state, int code) {
        super(null, message, state, code);
    }

    public PhoenixWarning(ConversionException cause) {
        // Takes over the cause's message, SQL state and code, so the warning reports as the
        // original error.
        super(cause, cause.getMessage(), cause.sqlState, cause.code);
    }
}
