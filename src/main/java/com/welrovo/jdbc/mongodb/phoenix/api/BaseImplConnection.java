package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection;

/**
 * The connection a driver part implements: the framework's driver connection, completed with the
 * product's names, metadata and connection properties.
 */
public abstract class BaseImplConnection extends DriverConnection {

    protected BaseImplConnection() {
        super();
    }
}
