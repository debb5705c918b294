/*
 * Builds the driver's ServiceExceptions. create picks a fixed text and an SQLState for each
 * message number and appends any arguments to the text. wrap turns other exceptions into the same
 * exception type.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.sql.SQLException;

/**
 * Makes the driver's errors and warnings: a message number with its arguments.
 */
public class Errors {
    public static final int GENERAL = 6000;
    public static final int SERVICE_ERROR = 6001;
    public static final int AUTHENTICATION_FAILED = 6002;
    public static final int IO_ERROR = 6003;
    public static final int SYNTAX = 6004;
    public static final int UNSUPPORTED = 6005;

    public static ServiceException create(int code) {
        return create(code, new Object[0]);
    }

    public static ServiceException create(int code, String detail) {
        return create(code, new Object[]{detail});
    }

    public static ServiceException create(int code, Object[] args) {
        StringBuilder sb = new StringBuilder("[GoogleAnalytics4] ");
        switch (code) {
            case SERVICE_ERROR: sb.append("The service answered with an error"); break;
            case AUTHENTICATION_FAILED: sb.append("Authentication failed"); break;
            case IO_ERROR: sb.append("Communication with the service failed"); break;
            case SYNTAX: sb.append("Unexpected content in the response"); break;
            case UNSUPPORTED: sb.append("Not supported"); break;
            default: sb.append("Message ").append(code); break;
        }
        // Arguments follow a colon and are separated by commas: create(IO_ERROR, "timeout") gives
        // "[GoogleAnalytics4] Communication with the service failed: timeout".
        for (int i = 0; args != null && i < args.length; i++)
            sb.append(i == 0 ? ": " : ", ").append(args[i]);
        // 28000 for authentication, 0A000 for unsupported, 08S01 for service and I/O errors, and
        // HY000 for the rest, including GENERAL.
        String state = code == AUTHENTICATION_FAILED ? "28000" : code == UNSUPPORTED ? "0A000" : code == SERVICE_ERROR || code == IO_ERROR ? "08S01" : "HY000";
        return new ServiceException(code, state, sb.toString(), null);
    }

    /** Wraps an exception as the driver's error; a driver error is returned as it is. */
    public static ServiceException wrap(Exception e) {
        if (e instanceof ServiceException)
            return (ServiceException) e;
        // An SQLException keeps its own code, state and message and becomes the cause.
        if (e instanceof SQLException)
            return new ServiceException(((SQLException) e).getErrorCode(), ((SQLException) e).getSQLState(), e.getMessage(), e);
        // Other exceptions get IO_ERROR for an IOException, otherwise GENERAL, and in both cases
        // state HY000.
        return new ServiceException(e instanceof java.io.IOException ? IO_ERROR : GENERAL, "HY000", "[GoogleAnalytics4] " + e, e);
    }
}
