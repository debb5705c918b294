package com.welrovo.jdbc.sforce.phoenix.api.core;

/** The logger of one connection (a LogBuilder named after the driver). */
public class ClientLogger extends LogBuilder {
    /**
     * Adds nothing to LogBuilder; the type marks the logger of a connection.
     */
    public ClientLogger(String name) {
        super(name);
    }
}
