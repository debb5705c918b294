package com.welrovo.jdbcx.sforce.base;

/** A database metadata of a logical (pooled) connection, with the connection wrapper it belongs to. */
public class DatabaseMetaDataWrapper {
    private final BaseConnectionWrapper connectionWrapper;
    private final java.sql.DatabaseMetaData target;

    public DatabaseMetaDataWrapper(BaseConnectionWrapper connectionWrapper, java.sql.DatabaseMetaData target) {
        this.connectionWrapper = connectionWrapper;
        this.target = target;
    }

    public BaseConnectionWrapper getConnectionWrapper() {
        return connectionWrapper;
    }

    public java.sql.DatabaseMetaData getTarget() {
        return target;
    }
}
