package com.welrovo.jdbcx.sforce.base;

/** A prepared statement of a logical (pooled) connection, with the connection wrapper it belongs to. */
public class PreparedStatementWrapper {
    private final BaseConnectionWrapper connectionWrapper;
    private final java.sql.PreparedStatement target;

    public PreparedStatementWrapper(BaseConnectionWrapper connectionWrapper, java.sql.PreparedStatement target) {
        this.connectionWrapper = connectionWrapper;
        this.target = target;
    }

    public BaseConnectionWrapper getConnectionWrapper() {
        return connectionWrapper;
    }

    public java.sql.PreparedStatement getTarget() {
        return target;
    }
}
