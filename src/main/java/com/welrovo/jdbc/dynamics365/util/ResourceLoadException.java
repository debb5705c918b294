package com.welrovo.jdbc.dynamics365.util;

/** A resource next to a class could not be found or read. */
public class ResourceLoadException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The cause is null when the resource is absent rather than unreadable.
     */
    public ResourceLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
