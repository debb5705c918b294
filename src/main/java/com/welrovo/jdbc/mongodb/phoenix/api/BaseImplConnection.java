package com.welrovo.jdbc.mongodb.phoenix.api;

/**
 * The connection a driver part implements: the framework's adapter connection, completed with the
 * product's names, metadata and connection properties.
 */
public abstract class BaseImplConnection extends AdapterConnector {

    protected BaseImplConnection() {
        super();
    }
}
