package com.welrovo.jdbc.dynamics365.phoenix.api;

import com.welrovo.jdbc.dynamics365.phoenix.api.core.LogBuilder;

import java.sql.SQLException;
import java.util.logging.Level;

/** Creates the driver's exceptions from a message code and the cause reported by the service. */
public final class DriverExceptions {
    /**
     * No instances exist; the class only has static factories.
     */
    private DriverExceptions() {
    }

    /** A driver error that is reported to JDBC callers as an SQLException with the code. */
    public static class DriverException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final int code;
        private final String sqlState;

        public DriverException(String message, String sqlState, int code, Throwable cause) {
            super(message, cause);
            this.code = code;
            this.sqlState = sqlState;
        }

        public int getCode() {
            return code;
        }

        public SQLException toSQLException() {
            return new SQLException(getMessage(), sqlState, code, this);
        }
    }

    public static DriverException create(LogBuilder logBuilder, Throwable cause, int code) {
        // With no cause, the message is "error" plus the code, e.g. "error 10401"; otherwise it is
        // the cause's message.
        String text = cause == null ? "error " + code : cause.getMessage();
        // Codes from 10400 up get SQLState HY000 (general error) and lower ones get 08001 (unable
        // to connect). For example, 10399 gives 08001 and 10400 gives HY000.
        DriverException e = new DriverException("[Dynamics365]" + text, code >= 10400 ? "HY000" : "08001", code, cause);
        // It logs only when CONFIG is loggable. The exception is returned, not thrown, so the
        // caller throws it.
        if (logBuilder != null && logBuilder.isConfigLoggable()) {
            logBuilder.startLogMessage(e.getMessage());
            logBuilder.addLogPair("code", code);
            logBuilder.log(Level.CONFIG, "DriverExceptions.create", cause);
        }
        return e;
    }

    /** The SQLException of any failure: the driver's own code, or the cause's message. */
    public static SQLException toSQLException(Throwable t) {
        // DriverException is checked first so it keeps its own code and state. An SQLException
        // passes through unchanged, and anything else becomes HY000 with vendor code 0.
        if (t instanceof DriverException) {
            return ((DriverException) t).toSQLException();
        }
        if (t instanceof SQLException) {
            return (SQLException) t;
        }
        return new SQLException("[Dynamics365]" + t.getMessage(), "HY000", t);
    }
}
